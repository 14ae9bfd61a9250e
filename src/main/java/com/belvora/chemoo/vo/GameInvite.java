/*
 * Invitation record for a question game. It bundles the rival, the chosen category and the
 * question list with a status string and a creation time. It implements Serializable directly
 * rather than through BaseVO.
 */
package com.belvora.chemoo.vo;

import java.io.Serializable;
import java.util.ArrayList;

public class GameInvite implements Serializable {

	/**
	 * The status field is a String, so nothing here limits it to these three values or converts
	 * between them.
	 */
	public static enum InviteStatus {
		Accept, Refuse, Cancel;
	}

	private String descContent;
	private long createTime;
	private String status;
	private GameRival rival;
	private GameCategory gameCategory;
	private ArrayList<GameQuestionInfo> questions;

	public String getDescContent() {
		return descContent;
	}

	public void setDescContent(String descContent) {
		this.descContent = descContent;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public GameRival getRival() {
		return rival;
	}

	public void setRival(GameRival rival) {
		this.rival = rival;
	}

	public GameCategory getGameCategory() {
		return gameCategory;
	}

	public void setGameCategory(GameCategory gameCategory) {
		this.gameCategory = gameCategory;
	}

	public ArrayList<GameQuestionInfo> getQuestions() {
		return questions;
	}

	public void setQuestions(ArrayList<GameQuestionInfo> questions) {
		this.questions = questions;
	}

	@Override
	public String toString() {
		// Nested objects print through their own toString. GameCategory does not override
		// toString, so it appears in Object's class-name-and-hash form, built from its custom
		// hashCode.
		return "GameInvite{" +
				"descContent='" + descContent + '\'' +
				", createTime=" + createTime +
				", status='" + status + '\'' +
				", rival=" + rival +
				", gameCategory=" + gameCategory +
				", questions=" + questions +
				'}';
	}
}
