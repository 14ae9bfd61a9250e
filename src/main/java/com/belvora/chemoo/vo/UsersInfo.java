/*
 * Holds one user's profile: identity, avatar, gender and birthday, signature, home province and
 * city, car brand and model, licence time, several coded profile attributes, five chart scores,
 * the follow flag and a paging id. Besides plain getters and setters it defines value equality
 * over every field it declares, and hashCode is built from the same set of fields so that equal
 * objects hash alike.
 */
package com.belvora.chemoo.vo;

import android.text.TextUtils;

import java.util.Arrays;

/**
 * 用户资料
 */
public class UsersInfo extends BaseVO {
	private static final long serialVersionUID = -940796878709607776L;
	private long id;
	private String username;
	private String nickname;
	private String avatarFile;
	private String gender;// M / F
	private long birthday;// 毫秒
	private String signature;
	private long provinceId;
	/**
	 * The province and city names are set separately from provinceId and cityId, and nothing here
	 * keeps a name in step with its id; areaId has no name field beside it.
	 */
	private String province;
	private long cityId;
	private String city;
	private long areaId;
	private long carBrandId;
	private String carBrand;
	private long carModelId;
	private String carModel;
	private long licensingTime;// 领证时间, 毫秒
	private String jobType;// UserAPI.TYPE
	private String education;// UserAPI.TYPE
	private String bloodType;// UserAPI.TYPE
	private String constellation;// UserAPI.TYPE
	private String driveStyle;
	private String label;
	private String value1;// 能力图的五项分值
	private String value2;
	private String value3;
	private String value4;
	private String value5;
	/**
	 * Part of equals, so the same user read before and after following compares unequal.
	 */
	private boolean followed;// 我是否已关注
	/**
	 * Also part of equals and hashCode, so one user taken from two different list pages can
	 * compare unequal.
	 */
	private long baseId;// 粉丝/关注列表分页用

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

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public long getBirthday() {
		return birthday;
	}

	public void setBirthday(long birthday) {
		this.birthday = birthday;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public long getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(long provinceId) {
		this.provinceId = provinceId;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public long getCityId() {
		return cityId;
	}

	public void setCityId(long cityId) {
		this.cityId = cityId;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public long getAreaId() {
		return areaId;
	}

	public void setAreaId(long areaId) {
		this.areaId = areaId;
	}

	public long getCarBrandId() {
		return carBrandId;
	}

	public void setCarBrandId(long carBrandId) {
		this.carBrandId = carBrandId;
	}

	public String getCarBrand() {
		return carBrand;
	}

	public void setCarBrand(String carBrand) {
		this.carBrand = carBrand;
	}

	public long getCarModelId() {
		return carModelId;
	}

	public void setCarModelId(long carModelId) {
		this.carModelId = carModelId;
	}

	public String getCarModel() {
		return carModel;
	}

	public void setCarModel(String carModel) {
		this.carModel = carModel;
	}

	public long getLicensingTime() {
		return licensingTime;
	}

	public void setLicensingTime(long licensingTime) {
		this.licensingTime = licensingTime;
	}

	public String getJobType() {
		return jobType;
	}

	public void setJobType(String jobType) {
		this.jobType = jobType;
	}

	public String getEducation() {
		return education;
	}

	public void setEducation(String education) {
		this.education = education;
	}

	public String getBloodType() {
		return bloodType;
	}

	public void setBloodType(String bloodType) {
		this.bloodType = bloodType;
	}

	public String getConstellation() {
		return constellation;
	}

	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}

	public String getDriveStyle() {
		return driveStyle;
	}

	public void setDriveStyle(String driveStyle) {
		this.driveStyle = driveStyle;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getValue1() {
		return value1;
	}

	public void setValue1(String value1) {
		this.value1 = value1;
	}

	public String getValue2() {
		return value2;
	}

	public void setValue2(String value2) {
		this.value2 = value2;
	}

	public String getValue3() {
		return value3;
	}

	public void setValue3(String value3) {
		this.value3 = value3;
	}

	public String getValue4() {
		return value4;
	}

	public void setValue4(String value4) {
		this.value4 = value4;
	}

	public String getValue5() {
		return value5;
	}

	public void setValue5(String value5) {
		this.value5 = value5;
	}

	public boolean isFollowed() {
		return followed;
	}

	public void setFollowed(boolean followed) {
		this.followed = followed;
	}

	public long getBaseId() {
		return baseId;
	}

	public void setBaseId(long baseId) {
		this.baseId = baseId;
	}

	/**
	 * True only when every field declared here matches: longs and booleans by value, strings
	 * through TextUtils.equals, which counts two nulls as equal and a null against a non-null as
	 * different. The instanceof test lets a subclass instance pass, and nothing held by BaseVO is
	 * compared. A new field has to be added both here and to hashCode, or equal objects could hash
	 * differently.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof UsersInfo)) {
			return false;
		}
		UsersInfo that = (UsersInfo) o;
		// The checks run in field order and stop at the first mismatch, so users with different
		// ids are rejected before any string is compared.
		return id == that.id
				&& TextUtils.equals(username, that.username)
				&& TextUtils.equals(nickname, that.nickname)
				&& TextUtils.equals(avatarFile, that.avatarFile)
				&& TextUtils.equals(gender, that.gender)
				&& birthday == that.birthday
				&& TextUtils.equals(signature, that.signature)
				&& provinceId == that.provinceId
				&& TextUtils.equals(province, that.province)
				&& cityId == that.cityId
				&& TextUtils.equals(city, that.city)
				&& areaId == that.areaId
				&& carBrandId == that.carBrandId
				&& TextUtils.equals(carBrand, that.carBrand)
				&& carModelId == that.carModelId
				&& TextUtils.equals(carModel, that.carModel)
				&& licensingTime == that.licensingTime
				&& TextUtils.equals(jobType, that.jobType)
				&& TextUtils.equals(education, that.education)
				&& TextUtils.equals(bloodType, that.bloodType)
				&& TextUtils.equals(constellation, that.constellation)
				&& TextUtils.equals(driveStyle, that.driveStyle)
				&& TextUtils.equals(label, that.label)
				&& TextUtils.equals(value1, that.value1)
				&& TextUtils.equals(value2, that.value2)
				&& TextUtils.equals(value3, that.value3)
				&& TextUtils.equals(value4, that.value4)
				&& TextUtils.equals(value5, that.value5)
				&& followed == that.followed
				&& baseId == that.baseId;
	}

	/**
	 * Boxes the same fields in the same order and folds them with Arrays.hashCode: start at 1,
	 * then result = 31 * result + element hash, with null counting as 0. For example id 5 gives 31
	 * * 1 + 5 = 36 before username is folded in, and a boolean adds 1231 for true or 1237 for
	 * false. Since every setter changes an input, an instance must not be changed while it is a
	 * key in a HashMap or a member of a HashSet, or lookups will miss it.
	 */
	@Override
	public int hashCode() {
		return Arrays.hashCode(new Object[]{id, username, nickname, avatarFile, gender, birthday, signature, provinceId, province, cityId, city, areaId, carBrandId, carBrand, carModelId, carModel, licensingTime, jobType, education, bloodType, constellation, driveStyle, label, value1, value2, value3, value4, value5, followed, baseId});
	}
}
