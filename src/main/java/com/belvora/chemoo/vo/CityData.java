/*
 * Declares no fields or methods of its own beyond its serialVersionUID.
 */
package com.belvora.chemoo.vo;

/**
 * 城市数据
 */
public class CityData extends BaseVO {
	private static final long serialVersionUID = 4242108621897603833L;
}
