/*
 * Holds one like on a post as plain get/set fields: the like's own id and creation time, plus the
 * submitter's id, name, avatar, gender and birthday stored beside it. No setter checks or converts
 * its value.
 */
package com.belvora.chemoo.vo;

/**
 * 动态的点赞
 */
public class PostLikeInfo extends BaseVO {
	/**
	 * POST is its only constant; no field or method of this class uses it.
	 */
	public static enum TargetType {
		POST;
	}

	private static final long serialVersionUID = -1091041678313176337L;
	private long id;
	private long submitterId;
	private String submitterName;
	private String submitterAvatar;
	private String submitterGender;
	private long submitterBirthday;
	private long createTime;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getSubmitterId() {
		return submitterId;
	}

	public void setSubmitterId(long submitterId) {
		this.submitterId = submitterId;
	}

	public String getSubmitterName() {
		return submitterName;
	}

	public void setSubmitterName(String submitterName) {
		this.submitterName = submitterName;
	}

	public String getSubmitterAvatar() {
		return submitterAvatar;
	}

	public void setSubmitterAvatar(String submitterAvatar) {
		this.submitterAvatar = submitterAvatar;
	}

	public String getSubmitterGender() {
		return submitterGender;
	}

	public void setSubmitterGender(String submitterGender) {
		this.submitterGender = submitterGender;
	}

	public long getSubmitterBirthday() {
		return submitterBirthday;
	}

	public void setSubmitterBirthday(long submitterBirthday) {
		this.submitterBirthday = submitterBirthday;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
}
