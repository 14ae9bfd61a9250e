/*
 * Startup ad payload pairing a display ratio with an ad URL. Both are plain strings, so the ratio
 * is never parsed or range-checked here.
 */
package com.belvora.chemoo.vo;

/**
 * 启动广告页面内容 </br>
 * 
 *
 */
public class Ad extends BaseVO {
	private static final long serialVersionUID = 1636193042867411877L;

	private String ratio;// 广告区域宽度占屏幕宽度比率
	private String adUrl;
	public Ad() {
		
	}
	public Ad(String ratio, String adUrl) {
		this.ratio = ratio;
		this.adUrl = adUrl;
	}
	public String getRatio() {
		return ratio;
	}
	public void setRatio(String ratio) {
		this.ratio = ratio;
	}

	public String getAdUrl() {
		return adUrl;
	}


	public void setAdUrl(String adUrl) {
		this.adUrl = adUrl;
	}
}
