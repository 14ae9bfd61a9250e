/*
 * One live entry: id, topic, a cover image Url and a video Url, each held as a plain field with
 * accessors.
 */
package com.belvora.chemoo.vo;

/**
 * 热门: 直播美图
 */
public class HotLive extends BaseVO {
	private static final long serialVersionUID = -3937258550087994115L;
	private long id;
	private String topic;
	private String coverImg;
	private String videoUrl;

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

	public String getCoverImg() {
		return coverImg;
	}

	public void setCoverImg(String coverImg) {
		this.coverImg = coverImg;
	}

	/**
	 * Only a String; nothing here checks that it is a well-formed or playable Url.
	 */
	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}
}
