/*
 * One person signed up for a ride: nickname, avatar, gender and birthday, all Strings with plain
 * accessors.
 */
package com.belvora.chemoo.vo;

/**
 * 顺风车报名人
 */
public class FreeRideRegister extends BaseVO {
	private static final long serialVersionUID = -169622992709605316L;
	private String nickname;
	private String avatar;
	private String gender;
	/**
	 * Held as a String rather than a timestamp, so any parsing or formatting happens outside this
	 * class.
	 */
	private String birthday;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
}
