/*
 * A ride listing: the creator's id, nickname, gender, avatar and role, the reward offered, the
 * start time, origin and destination texts, a remark and a status. Every field is a plain value
 * with one getter and one setter; no method checks a value or relates one field to another.
 */
package com.belvora.chemoo.vo;

import java.util.Date;

/**
 * 顺风车
 */
public class FreeRide extends BaseVO {
	private static final long serialVersionUID = -940796878709607776L;
	private long founderId;
	private String founderNickname;
	private String founderGender;
	private String founderAvatar;
	/**
	 * Held as a free String, so a value outside the listed ones is kept as given.
	 */
	private String founderType;// DRIVER / CUSTOMER
	private String rewardType;// MONEY / FOOD / HUG / NONE / GASOLINE
	/**
	 * Free text beside rewardType; nothing here requires it for any particular reward type.
	 */
	private String rewardContent;
	/**
	 * Unlike the long timestamps elsewhere in these classes, this is a java.util.Date, and the
	 * getter returns the stored instance itself, so mutating it changes this ride.
	 */
	private Date beginTime;
	private String originDesc;
	private String destDesc;
	private String remark;
	/**
	 * A free String with no enum or check in this class.
	 */
	private String status;

	public long getFounderId() {
		return founderId;
	}

	public void setFounderId(long founderId) {
		this.founderId = founderId;
	}

	public String getFounderNickname() {
		return founderNickname;
	}

	public void setFounderNickname(String founderNickname) {
		this.founderNickname = founderNickname;
	}

	public String getFounderGender() {
		return founderGender;
	}

	public void setFounderGender(String founderGender) {
		this.founderGender = founderGender;
	}

	public String getFounderAvatar() {
		return founderAvatar;
	}

	public void setFounderAvatar(String founderAvatar) {
		this.founderAvatar = founderAvatar;
	}

	public String getFounderType() {
		return founderType;
	}

	public void setFounderType(String founderType) {
		this.founderType = founderType;
	}

	public String getRewardType() {
		return rewardType;
	}

	public void setRewardType(String rewardType) {
		this.rewardType = rewardType;
	}

	public String getRewardContent() {
		return rewardContent;
	}

	public void setRewardContent(String rewardContent) {
		this.rewardContent = rewardContent;
	}

	public Date getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(Date beginTime) {
		this.beginTime = beginTime;
	}

	public String getOriginDesc() {
		return originDesc;
	}

	public void setOriginDesc(String originDesc) {
		this.originDesc = originDesc;
	}

	public String getDestDesc() {
		return destDesc;
	}

	public void setDestDesc(String destDesc) {
		this.destDesc = destDesc;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
