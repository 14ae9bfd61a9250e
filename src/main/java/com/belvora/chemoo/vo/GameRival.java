/*
 * The opponent in a game: id, username, nickname, avatar and a user type, each held as a plain
 * field with a getter and setter.
 */
package com.belvora.chemoo.vo;

/**
 * 对战对手
 */
public class GameRival extends BaseVO {
	private static final long serialVersionUID = -3020732526526674372L;
	private long id;
	private String username;
	private String nickname;
	private String avatarFile;
	private int userType;// GameAPI.GameUserType: 1 普通用户, 2 机器人

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatarFile() {
		return avatarFile;
	}

	public void setAvatarFile(String avatarFile) {
		this.avatarFile = avatarFile;
	}

	public int getUserType() {
		return userType;
	}

	/**
	 * Any int is accepted; nothing here limits it to the two listed type values.
	 */
	public void setUserType(int userType) {
		this.userType = userType;
	}
}
