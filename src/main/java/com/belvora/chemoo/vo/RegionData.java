/*
 * Subclass of BaseVO that declares no data or methods beyond its serialization id.
 */
package com.belvora.chemoo.vo;

/**
 * 区县数据
 */
public class RegionData extends BaseVO {
	private static final long serialVersionUID = -921973578497321755L;
}
