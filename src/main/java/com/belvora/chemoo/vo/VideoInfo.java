/*
 * Holds a video's name and path; only the path has a setter, so no method of this class assigns
 * videoName.
 */
package com.belvora.chemoo.vo;

/**
 * 视频播放页的视频信息
 */
public class VideoInfo extends BaseVO {
	private static final long serialVersionUID = -4352483429772160986L;
	private String videoName;
	private String videoPath;

	public String getVideoName() {
		return videoName;
	}

	public String getVideoPath() {
		return videoPath;
	}

	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}
}
