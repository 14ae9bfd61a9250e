/*
 * A player's game profile: id, username, nickname and avatar, a rank, win, draw and loss counts,
 * and two separate gold totals. Each is a plain field with a getter and setter; nothing is derived
 * or checked here.
 */
package com.belvora.chemoo.vo;

/**
 * 用户的游戏信息与排名
 */
public class GameRankInfo extends BaseVO {
	private static final long serialVersionUID = 2784981353177081175L;
	private long id;
	private String username;
	private String nickname;
	private String avatarFile;
	/**
	 * Code showing a position has to special-case this 0 itself.
	 */
	private long gameRank;// 0 表示暂无排名
	/**
	 * The three counts are stored apart and no total or rate is computed: 5 wins, 2 draws and 3
	 * losses make 10 games only when a caller adds them.
	 */
	private int winCount;
	private int drawCount;
	private int loseCount;
	private long goldCount;// 累计获得的金币
	/**
	 * Set independently of goldCount; nothing here keeps it at or below that total.
	 */
	private long usableGoldCount;// 可用于兑换的金币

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

	public long getGameRank() {
		return gameRank;
	}

	public void setGameRank(long gameRank) {
		this.gameRank = gameRank;
	}

	public int getWinCount() {
		return winCount;
	}

	public void setWinCount(int winCount) {
		this.winCount = winCount;
	}

	public int getDrawCount() {
		return drawCount;
	}

	public void setDrawCount(int drawCount) {
		this.drawCount = drawCount;
	}

	public int getLoseCount() {
		return loseCount;
	}

	public void setLoseCount(int loseCount) {
		this.loseCount = loseCount;
	}

	public long getGoldCount() {
		return goldCount;
	}

	public void setGoldCount(long goldCount) {
		this.goldCount = goldCount;
	}

	public long getUsableGoldCount() {
		return usableGoldCount;
	}

	public void setUsableGoldCount(long usableGoldCount) {
		this.usableGoldCount = usableGoldCount;
	}
}
