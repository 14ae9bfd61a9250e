/*
 * One highlight entry: id, topic, a list of image Urls and an ad Url; unlike the destination entry
 * it has no summary.
 */
package com.belvora.chemoo.vo;

import java.util.List;

/**
 * 热门: 精彩看点
 */
public class HotEdit extends BaseVO {
	private static final long serialVersionUID = 666312624551525887L;
	private long id;
	private String topic;
	private List<String> imgUrls;
	private String adUrl;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	/**
	 * The list is handed out as stored and may be null, so check before iterating.
	 */
	public List<String> getImgUrls() {
		return imgUrls;
	}

	public void setImgUrls(List<String> imgUrls) {
		this.imgUrls = imgUrls;
	}

	public String getAdUrl() {
		return adUrl;
	}

	public void setAdUrl(String adUrl) {
		this.adUrl = adUrl;
	}
}
