/*
 * Carries what login returns for the user: id, nickname, avatar file, the access token, the
 * imToken and imPrefix strings, and three balances. Each is a plain field with a getter and setter
 * and no checks; money is a double while integral and gold are ints, so those two hold whole
 * numbers only.
 */
package com.belvora.chemoo.vo;

/**
 * 登录返回的用户信息
 */
public class UserLogin extends BaseVO {
	private static final long serialVersionUID = 2706628062032915724L;
	private long id;
	private String nickname;
	private String avatarFile;
	/**
	 * Stored and returned as the same String reference; no method here copies, masks or clears it.
	 */
	private String accessAuthToken;
	private String imToken;
	private String imPrefix;
	private double money;// 余额
	private int integral;// 积分
	private int gold;// 金币

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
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

	public String getAccessAuthToken() {
		return accessAuthToken;
	}

	public void setAccessAuthToken(String accessAuthToken) {
		this.accessAuthToken = accessAuthToken;
	}

	public String getImToken() {
		return imToken;
	}

	public void setImToken(String imToken) {
		this.imToken = imToken;
	}

	public String getImPrefix() {
		return imPrefix;
	}

	public void setImPrefix(String imPrefix) {
		this.imPrefix = imPrefix;
	}

	public double getMoney() {
		return money;
	}

	public void setMoney(double money) {
		this.money = money;
	}

	public int getIntegral() {
		return integral;
	}

	public void setIntegral(int integral) {
		this.integral = integral;
	}

	public int getGold() {
		return gold;
	}

	public void setGold(int gold) {
		this.gold = gold;
	}
}
