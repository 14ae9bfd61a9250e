/*
 * One player's answer to one question: question index, chosen option and whether it was right,
 * with accessors and a toString listing all three fields.
 */
package com.belvora.chemoo.vo;

/**
 * 对战中一方对某一题的作答, 通过 Bundle 传给对战页
 */
public class GameMessageInfo extends BaseVO {
	private static final long serialVersionUID = -3058206023331243226L;
	private int questionNum;// 题目序号, 从 0 开始
	private int option;// 所选答案序号, 0-3; 4 为超时未答
	/**
	 * Stored as given; nothing here checks it against the option or the question's correct answer.
	 */
	private boolean isRight;

	public int getQuestionNum() {
		return questionNum;
	}

	public void setQuestionNum(int questionNum) {
		this.questionNum = questionNum;
	}

	public int getOption() {
		return option;
	}

	public void setOption(int option) {
		this.option = option;
	}

	public boolean isRight() {
		return isRight;
	}

	public void setIsRight(boolean isRight) {
		this.isRight = isRight;
	}

	@Override
	public String toString() {
		return "GameMessageInfo{" +
				"questionNum=" + questionNum +
				", option=" + option +
				", isRight=" + isRight +
				'}';
	}
}
