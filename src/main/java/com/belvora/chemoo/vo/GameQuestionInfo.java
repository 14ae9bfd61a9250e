/*
 * A quiz question: topic text, an optional picture Url, four option texts and the index of the
 * right one. equals and hashCode compare all seven fields, so two instances with the same content
 * count as one in sets and as map keys.
 */
package com.belvora.chemoo.vo;

import android.text.TextUtils;

import java.util.Arrays;

/**
 * 对战题目
 */
public class GameQuestionInfo extends BaseVO {
	private static final long serialVersionUID = -3052832770342718653L;
	private String topic;
	private String topicUrl;// 题目图片, 为空时是纯文字题
	private String option1;
	private String option2;
	private String option3;
	private String option4;
	private int result;// 正确答案序号, 0-3

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public String getTopicUrl() {
		return topicUrl;
	}

	public void setTopicUrl(String topicUrl) {
		this.topicUrl = topicUrl;
	}

	public String getOption1() {
		return option1;
	}

	public void setOption1(String option1) {
		this.option1 = option1;
	}

	public String getOption2() {
		return option2;
	}

	public void setOption2(String option2) {
		this.option2 = option2;
	}

	public String getOption3() {
		return option3;
	}

	public void setOption3(String option3) {
		this.option3 = option3;
	}

	public String getOption4() {
		return option4;
	}

	public void setOption4(String option4) {
		this.option4 = option4;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// instanceof rejects null without a separate check and also lets a subclass compare equal
		// to this class.
		if (!(o instanceof GameQuestionInfo)) {
			return false;
		}
		GameQuestionInfo that = (GameQuestionInfo) o;
		// TextUtils.equals treats two nulls as equal, so text-only questions with null topicUrl
		// can match, while null and "" still differ.
		return TextUtils.equals(topic, that.topic)
				&& TextUtils.equals(topicUrl, that.topicUrl)
				&& TextUtils.equals(option1, that.option1)
				&& TextUtils.equals(option2, that.option2)
				&& TextUtils.equals(option3, that.option3)
				&& TextUtils.equals(option4, that.option4)
				&& result == that.result;
	}

	@Override
	public int hashCode() {
		// result is boxed into the array; equal field values give equal hashes, which keeps
		// hashCode consistent with equals.
		return Arrays.hashCode(new Object[]{topic, topicUrl, option1, option2, option3, option4, result});
	}
}
