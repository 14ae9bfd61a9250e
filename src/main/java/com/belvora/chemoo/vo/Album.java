/*
 * One album picture: a numeric picture id and a path, each held as a plain field with a getter and
 * setter.
 */
package com.belvora.chemoo.vo;

/**
 * 相册中的一张图片
 */
public class Album extends BaseVO {
	private static final long serialVersionUID = -3058206023331243226L;
	private long pictureId;
	private String path;

	public long getPictureId() {
		return pictureId;
	}

	public void setPictureId(long pictureId) {
		this.pictureId = pictureId;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
