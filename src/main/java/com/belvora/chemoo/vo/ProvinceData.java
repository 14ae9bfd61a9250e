/*
 * Subclass of BaseVO that declares no data or methods beyond its serialization id.
 */
package com.belvora.chemoo.vo;

/**
 * 省份数据
 */
public class ProvinceData extends BaseVO {
	private static final long serialVersionUID = 553432269748325294L;
}
