/*
 * Delivery details for a gift exchange: gift id, receiver name and phone, province, city and area
 * each as an id plus a name, and a street address. Fields have plain accessors, and no method
 * checks that an id matches its name.
 */
package com.belvora.chemoo.vo;

/**
 * 金币商城兑换礼品的收货信息
 * No serialVersionUID: ReflectUtil turns the declared fields into request params.
 */
public class OrderInfo extends BaseVO {
	/**
	 * Because the declared fields become request parameters, adding, renaming or removing a field
	 * here changes the request sent.
	 */
	private long giftId;
	private String receiveName;
	private String receiveCellnumber;
	/**
	 * Each region level is held twice, as id and as display name, set separately: setProvinceId
	 * and setProvince must both be called.
	 */
	private long provinceId;
	private String province;
	private long cityId;
	private String city;
	private long areaId;
	private String area;
	private String address;

	public long getGiftId() {
		return giftId;
	}

	public void setGiftId(long giftId) {
		this.giftId = giftId;
	}

	public String getReceiveName() {
		return receiveName;
	}

	public void setReceiveName(String receiveName) {
		this.receiveName = receiveName;
	}

	public String getReceiveCellnumber() {
		return receiveCellnumber;
	}

	public void setReceiveCellnumber(String receiveCellnumber) {
		this.receiveCellnumber = receiveCellnumber;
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

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
