/*
 * Activity record carrying schedule times, founder profile, destination coordinates, participant
 * and reply counts, and banner or link data. Each of the two convenience constructors fills only
 * part of the fields and leaves the rest at Java defaults. Code that relies on a field must
 * therefore know which constructor or setters produced the object. toString lists most fields but
 * not time, picture or stickFlag.
 */
package com.belvora.chemoo.vo;

import java.math.BigDecimal;
import java.util.ArrayList;

public class Party extends BaseVO {
	private static final long serialVersionUID = 7347868634005994105L;
	private long id;
	/**
	 * picture and pic are two independent fields with their own accessors. The long constructor
	 * sets only pic, and toString prints only pic.
	 */
	private String picture;
	private String topic;
	/**
	 * time is separate from beginTime, endTime, createTime and updateTime. Only the seven-argument
	 * constructor and setTime assign it.
	 */
	private long time;
	private long beginTime;
	/**
	 * regDeadline, beginTime and endTime are plain longs, and no ordering between them is checked
	 * here.
	 */
	private long regDeadline;
	private long endTime;
	private long founderId;
	private String founderNickname;
	private String founderGender;
	private String founderAvatar;
	private String targetGender;
	private String feeType;
	private String destDesc;
	/**
	 * The coordinates use BigDecimal, so they keep the exact decimal digits they were given. They
	 * may be null, since nothing here requires them.
	 */
	private BigDecimal destLatitude;
	private BigDecimal destLongitude;
	private long createTime;
	private long updateTime;
	/**
	 * Neither count is derived from the other or from a participant list. Each holds whatever its
	 * setter or constructor was given.
	 */
	private int maxParticipantsCount;
	private String remark;
	private String status;
	private int currentParticipantsCount;
	private int replyCount;
	/**
	 * hasParticipant is a stored flag, not computed from currentParticipantsCount. The two agree
	 * only when callers set both.
	 */
	private boolean hasParticipant;
	/**
	 * stickFlag is an int, not a boolean, and no value range is defined or checked here.
	 */
	private int stickFlag;
	private String pic;
	/**
	 * The setter stores the caller's list reference as is, so later changes to that list show
	 * through this object.
	 */
	private ArrayList<String> listActivityBanner;
	/**
	 * type is a String while activityType is an int. They are stored separately and neither is
	 * derived from the other.
	 */
	private String type;
	private int activityType; // 活动类型
	private String activityUrl; // 活动详情
	private String province;//省份ID
	private String city;//城市ID


	/**
	 * Short form that sets id, topic, the three schedule times (beginTime, regDeadline, endTime),
	 * time and hasParticipant. Its parameter order puts hasParticipant before endTime, unlike the
	 * field order, so positional calls must follow the signature.
	 */
	public Party(long id, String topic, long beginTime,
				 long regDeadline, boolean hasParticipant,
				 long endTime,long time) {
		super();
		this.id = id;
		this.topic = topic;
		this.beginTime = beginTime;
		this.regDeadline = regDeadline;
		this.hasParticipant = hasParticipant;
		this.endTime = endTime;
		this.time = time;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public long getId() {
		return id;
	}

	public String getPicture() {
		return picture;
	}
	public void setPicture(String picture) {
		this.picture = picture;
	}
	public void setId(long id) {
		this.id = id;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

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

	public String getTargetGender() {
		return targetGender;
	}

	public void setTargetGender(String targetGender) {
		this.targetGender = targetGender;
	}

	public String getFeeType() {
		return feeType;
	}

	public void setFeeType(String feeType) {
		this.feeType = feeType;
	}

	public String getDestDesc() {
		return destDesc;
	}

	public void setDestDesc(String destDesc) {
		this.destDesc = destDesc;
	}

	public BigDecimal getDestLatitude() {
		return destLatitude;
	}

	public void setDestLatitude(BigDecimal destLatitude) {
		this.destLatitude = destLatitude;
	}

	public BigDecimal getDestLongitude() {
		return destLongitude;
	}

	public void setDestLongitude(BigDecimal destLongitude) {
		this.destLongitude = destLongitude;
	}

	public long getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(long beginTime) {
		this.beginTime = beginTime;
	}

	public long getRegDeadline() {
		return regDeadline;
	}

	public void setRegDeadline(long regDeadline) {
		this.regDeadline = regDeadline;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public int getMaxParticipantsCount() {
		return maxParticipantsCount;
	}

	public void setMaxParticipantsCount(int maxParticipantsCount) {
		this.maxParticipantsCount = maxParticipantsCount;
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

	public int getCurrentParticipantsCount() {
		return currentParticipantsCount;
	}

	public void setCurrentParticipantsCount(int currentParticipantsCount) {
		this.currentParticipantsCount = currentParticipantsCount;
	}

	public int getReplyCount() {
		return replyCount;
	}

	public void setReplyCount(int replyCount) {
		this.replyCount = replyCount;
	}

	/**
	 * Named isHasParticipant so that bean-based tools see the property as hasParticipant.
	 */
	public boolean isHasParticipant() {
		return hasParticipant;
	}

	public void setHasParticipant(boolean hasParticipant) {
		this.hasParticipant = hasParticipant;
	}

	public int getStickFlag() {
		return stickFlag;
	}

	public void setStickFlag(int stickFlag) {
		this.stickFlag = stickFlag;
	}
	/**
	 * Leaves every field at its default: numbers are 0, the flag is false, and the strings,
	 * coordinates and banner list are null.
	 */
	public Party() {
		super();
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public ArrayList<String> getListActivityBanner() {
		return listActivityBanner;
	}
	public void setListActivityBanner(ArrayList<String> listActivityBanner) {
		this.listActivityBanner = listActivityBanner;
	}


	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public int getActivityType() {
		return activityType;
	}
	public void setActivityType(int activityType) {
		this.activityType = activityType;
	}
	public long getEndTime() {
		return endTime;
	}
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	public String getActivityUrl() {
		return activityUrl;
	}
	public void setActivityUrl(String activityUrl) {
		this.activityUrl = activityUrl;
	}
	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	/**
	 * Fills the founder, destination, schedule, count, status, type and pic fields. It leaves
	 * time, endTime, picture, stickFlag, listActivityBanner, activityType, activityUrl, province
	 * and city unset, so those need their own setters.
	 */
	public Party(long id, String topic, long founderId,
				 String founderNickname, String founderGender,
				 String founderAvatar, String targetGender,
				 String feeType, String destDesc,
				 BigDecimal destLatitude, BigDecimal destLongitude,
				 long beginTime, long regDeadline,
				 long createTime, long updateTime,
				 int maxParticipantsCount,
				 String remark, String status,
				 int currentParticipantsCount,
				 int replyCount, boolean hasParticipant,
				 String type, String pic) {
		super();
		this.id = id;
		this.topic = topic;
		this.founderId = founderId;
		this.founderNickname = founderNickname;
		this.founderGender = founderGender;
		this.founderAvatar = founderAvatar;
		this.targetGender = targetGender;
		this.feeType = feeType;
		this.destDesc = destDesc;
		this.destLatitude = destLatitude;
		this.destLongitude = destLongitude;
		this.beginTime = beginTime;
		this.regDeadline = regDeadline;
		this.createTime = createTime;
		this.updateTime = updateTime;
		this.maxParticipantsCount = maxParticipantsCount;
		this.remark = remark;
		this.status = status;
		this.currentParticipantsCount = currentParticipantsCount;
		this.replyCount = replyCount;
		this.hasParticipant = hasParticipant;
		this.type = type;
		this.pic = pic;

	}
	@Override
	public String toString() {
		// String fields are wrapped in single quotes, while numbers, coordinates and the banner
		// list print bare. A null string therefore shows as 'null' inside quotes.
		return "Party{" +
				"id=" + id +
				", pic='" + pic + '\'' +
				", listActivityBanner=" + listActivityBanner +
				", type='" + type + '\'' +
				", topic='" + topic + '\'' +
				", founderId=" + founderId +
				", founderNickname='" + founderNickname + '\'' +
				", founderGender='" + founderGender + '\'' +
				", founderAvatar='" + founderAvatar + '\'' +
				", targetGender='" + targetGender + '\'' +
				", feeType='" + feeType + '\'' +
				", destDesc='" + destDesc + '\'' +
				", destLatitude=" + destLatitude +
				", destLongitude=" + destLongitude +
				", beginTime=" + beginTime +
				", regDeadline=" + regDeadline +
				", createTime=" + createTime +
				", updateTime=" + updateTime +
				", maxParticipantsCount=" + maxParticipantsCount +
				", remark='" + remark + '\'' +
				", status='" + status + '\'' +
				", currentParticipantsCount=" + currentParticipantsCount +
				", replyCount=" + replyCount +
				", hasParticipant=" + hasParticipant +
				", onlineType=" + "已删掉onlineType" +
				", activityType=" + activityType +
				", endTime=" + endTime +
				", activityUrl='" + activityUrl + '\'' +
				", province='" + province + '\'' +
				", city='" + city + '\'' +
				'}';
	}
}
