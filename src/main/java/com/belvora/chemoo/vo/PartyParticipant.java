/*
 * Participant entry linking a user, by participantId, to an activity, by activityId. It stores the
 * user's nickname, gender, age and avatar alongside, plus an isNormal flag.
 */
package com.belvora.chemoo.vo;

public class PartyParticipant extends BaseVO {
	private static final long serialVersionUID = -3877243375904664908L;
	private long id;
	private long activityId;
	private long participantId;
	private long createTime;
	private String participantNickname;
	private String participantGender;
	/**
	 * age is stored as given rather than computed from a birth date, and an unset age reads as 0.
	 */
	private int age;
	private String participantAvatar;
	/**
	 * Bean-based tools derive the property name normal from isNormal() and setNormal(), not
	 * isNormal. Reflection or JSON mapping that relies on bean properties keys on that name.
	 */
	private boolean isNormal;
	
	public boolean isNormal() {
		return isNormal;
	}
	public void setNormal(boolean isNormal) {
		this.isNormal = isNormal;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public long getActivityId() {
		return activityId;
	}
	public void setActivityId(long activityId) {
		this.activityId = activityId;
	}
	public long getParticipantId() {
		return participantId;
	}
	public void setParticipantId(long participantId) {
		this.participantId = participantId;
	}
	public long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getParticipantNickname() {
		return participantNickname;
	}

	public void setParticipantNickname(String participantNickname) {
		this.participantNickname = participantNickname;
	}

	public String getParticipantGender() {
		return participantGender;
	}

	public void setParticipantGender(String participantGender) {
		this.participantGender = participantGender;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}
	

	public String getParticipantAvatar() {
		return participantAvatar;
	}

	public void setParticipantAvatar(String participantAvatar) {
		this.participantAvatar = participantAvatar;
	}

	public PartyParticipant() {
		super();
	}
	/**
	 * Sets every field except isNormal, which stays false until setNormal is called.
	 */
	public PartyParticipant(long id, long activityId, long participantId,
			long createTime, String participantNickname,
			String participantGender, int age, String participantAvatar) {
		super();
		this.id = id;
		this.activityId = activityId;
		this.participantId = participantId;
		this.createTime = createTime;
		this.participantNickname = participantNickname;
		this.participantGender = participantGender;
		this.age = age;
		this.participantAvatar = participantAvatar;
	}
	@Override
	public String toString() {
		// Prints a bracketed field list without quotes and leaves out isNormal. Two entries that
		// differ only in that flag therefore print the same.
		return "PartyParticipant [id=" + id + ", activityId=" + activityId
				+ ", participantId=" + participantId + ", createTime="
				+ createTime + ", participantNickname=" + participantNickname
				+ ", participantGender=" + participantGender + ", age=" + age
				+ ", participantAvatar=" + participantAvatar + "]";
	}

	

}
