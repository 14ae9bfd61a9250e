/*
 * An invitation status update: the creation time and id of the invitation message plus a status
 * name, with accessors.
 */
package com.belvora.chemoo.vo;

/**
 * 游戏邀约的状态, 以 JSON 随状态消息发送
 */
public class GameStatus extends BaseVO {
	/**
	 * Statuses are stored by name in the status field, so renaming a constant changes the String
	 * written there.
	 */
	public static enum Status {
		Accept, Refuse, Cancel, Timeout, GameAgain;
	}

	private static final long serialVersionUID = 1035130553779333470L;
	private long messageCreateTime;// 对应邀约消息的创建时间
	private int messageId;
	private String status;// Status.name()

	public long getMessageCreateTime() {
		return messageCreateTime;
	}

	public void setMessageCreateTime(long messageCreateTime) {
		this.messageCreateTime = messageCreateTime;
	}

	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
