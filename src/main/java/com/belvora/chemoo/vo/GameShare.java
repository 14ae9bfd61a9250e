/*
 * The data for sharing a game result: a link, title, body text and image Url, all Strings with
 * plain accessors and no checks, so each stays null until set.
 */
package com.belvora.chemoo.vo;

/**
 * 对战结果的分享信息
 */
public class GameShare extends BaseVO {
	private static final long serialVersionUID = 1536575334521135670L;
	private String shareUrl;
	private String title;
	private String content;
	private String imageUrl;

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
