/*
 * One hot-destination entry: id, topic, summary, a list of image Urls and an ad Url, each held as
 * a plain field with a getter and setter.
 */
package com.belvora.chemoo.vo;

import java.util.List;

/**
 * 热门: 热门目的地
 */
public class HotDestination extends BaseVO {
	private static final long serialVersionUID = 3240434348226287749L;
	private long id;
	private String topic;
	private String summary;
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

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	/**
	 * Returns the stored list itself, so callers share it with this entry; it is null when never
	 * set.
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
