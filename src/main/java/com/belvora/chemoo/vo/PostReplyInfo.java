/*
 * Holds one comment under a post as plain get/set fields: which post it belongs to, who wrote it
 * with their nickname, avatar, gender and birthday, the reply's kind and text, who was answered,
 * and when it was created. Nothing here checks that these fields agree with one another.
 */
package com.belvora.chemoo.vo;

/**
 * 动态的评论
 */
public class PostReplyInfo extends BaseVO {
	/**
	 * The kind is kept in replyType only as a string, so code comparing it must match against a
	 * constant's name() rather than the constant itself.
	 */
	public static enum ReplyType {
		POST, REPLY;
	}

	private static final long serialVersionUID = 676896183560867500L;
	private long id;
	private long postId;
	private long replierId;
	private String replierNickname;
	private String replierAvatar;
	private String replierGender;
	private long replierBirthday;
	private String replyType;// ReplyType.name()
	private String replyContent;
	private long repliedPersonId;// 被回复人id, 直接评论动态时为 0
	/**
	 * Set independently of repliedPersonId; nothing here clears it when that id is 0.
	 */
	private String repliedPersonNickname;
	private long createTime;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getPostId() {
		return postId;
	}

	public void setPostId(long postId) {
		this.postId = postId;
	}

	public long getReplierId() {
		return replierId;
	}

	public void setReplierId(long replierId) {
		this.replierId = replierId;
	}

	public String getReplierNickname() {
		return replierNickname;
	}

	public void setReplierNickname(String replierNickname) {
		this.replierNickname = replierNickname;
	}

	public String getReplierAvatar() {
		return replierAvatar;
	}

	public void setReplierAvatar(String replierAvatar) {
		this.replierAvatar = replierAvatar;
	}

	public String getReplierGender() {
		return replierGender;
	}

	public void setReplierGender(String replierGender) {
		this.replierGender = replierGender;
	}

	public long getReplierBirthday() {
		return replierBirthday;
	}

	public void setReplierBirthday(long replierBirthday) {
		this.replierBirthday = replierBirthday;
	}

	public String getReplyType() {
		return replyType;
	}

	/**
	 * Takes the string as given, including null or a value that is no ReplyType name.
	 */
	public void setReplyType(String replyType) {
		this.replyType = replyType;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}

	public long getRepliedPersonId() {
		return repliedPersonId;
	}

	public void setRepliedPersonId(long repliedPersonId) {
		this.repliedPersonId = repliedPersonId;
	}

	public String getRepliedPersonNickname() {
		return repliedPersonNickname;
	}

	public void setRepliedPersonNickname(String repliedPersonNickname) {
		this.repliedPersonNickname = repliedPersonNickname;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
}
