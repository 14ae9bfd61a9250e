/*
 * Province, city and district names with their ids, all held in public strings that callers read
 * directly since there are no accessors. toString prints all six.
 */
package com.belvora.chemoo.vo;

public class Region extends BaseVO {
	private static final long serialVersionUID = -5653076501127826803L;
	public String province;
	public String provinceId;
	public String city;
	public String cityId;
	public String district;
	public String districtId;
	
	@Override
	public String toString() {
		return "Region [province=" + province
				+ ", provinceId=" + provinceId
				+ ", city=" + city
				+ ", cityId=" + cityId
				+ ", district=" + district
				+ ", districtId=" + districtId + "]";
	}
}
