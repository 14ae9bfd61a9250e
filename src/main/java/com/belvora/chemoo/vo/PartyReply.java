/*
 * Reply on an activity's discussion, recording who replied, the reply text, and the earlier reply
 * and replier it answers. Only the implicit no-argument constructor exists, so every field is
 * filled through setters. It has no toString, equals or hashCode of its own.
 */
package com.belvora.chemoo.vo;

public class PartyReply extends BaseVO {
	private static final long serialVersionUID = -399045988939640555L;
	private long id;
	private long replierId;// 回复人id
	private String replierNickname;// 回复人昵称
	private String replyContent;// 回复内容
	private String replierAvatar;// 回复人头像
	/**
	 * replierAge and replierBirthday are stored separately, and neither is computed from the other
	 * here. They agree only if the caller sets both consistently.
	 */
	private int replierAge;// 回复人年龄
	private String replierGender;// 回复人性别
	private long replierBirthday;// 回复人生日（毫秒）
	private long activityId;// 活动id
	/**
	 * The target ids are primitive longs, so an unset target reads as 0 rather than null. Nothing
	 * here checks that targetReplierId belongs to the author of targetReplyId.
	 */
	private long targetReplyId;// 被回复内容id
	private long targetReplierId;// 被回复人id
	/**
	 * The target nickname and avatar sit next to the ids as plain strings and stay null until set.
	 */
	private String targetReplierNickname;// 被回复人昵称
	private String targetReplierAvatar;// 被回复人头像
	private long createTime;
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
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
	public int getReplierAge() {
		return replierAge;
	}
	public void setReplierAge(int replierAge) {
		this.replierAge = replierAge;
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
	public long getActivityId() {
		return activityId;
	}
	public void setActivityId(long activityId) {
		this.activityId = activityId;
	}

	public long getTargetReplyId() {
		return targetReplyId;
	}

	public void setTargetReplyId(long targetReplyId) {
		this.targetReplyId = targetReplyId;
	}

	public long getTargetReplierId() {
		return targetReplierId;
	}

	public void setTargetReplierId(long targetReplierId) {
		this.targetReplierId = targetReplierId;
	}

	public String getTargetReplierNickname() {
		return targetReplierNickname;
	}

	public void setTargetReplierNickname(String targetReplierNickname) {
		this.targetReplierNickname = targetReplierNickname;
	}

	public String getTargetReplierAvatar() {
		return targetReplierAvatar;
	}

	public void setTargetReplierAvatar(String targetReplierAvatar) {
		this.targetReplierAvatar = targetReplierAvatar;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	/**
	 * The content is returned exactly as stored, with no length limit or trimming applied.
	 */
	public String getReplyContent() {
		return replyContent;
	}

	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}
	
	
}
