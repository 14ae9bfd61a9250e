/*
 * Plain holder for one system message: an id, a title, the message text and a creation time, each
 * written and read through a setter and getter with no checks or conversion.
 */
package com.belvora.chemoo.vo;

/**
 * 系统消息
 */
public class SystemMessage extends BaseVO {
	private static final long serialVersionUID = -1736781873176932729L;
	private long id;
	private String msgTitle;
	private String msgContent;
	private long createTime;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getMsgTitle() {
		return msgTitle;
	}

	public void setMsgTitle(String msgTitle) {
		this.msgTitle = msgTitle;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
}
