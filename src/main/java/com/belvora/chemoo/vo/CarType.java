/*
 * A car model: just a numeric id and a name with accessors; CarBrandVO holds a list of these.
 */
package com.belvora.chemoo.vo;

/**
 * 车型
 */
public class CarType extends BaseVO {
	private static final long serialVersionUID = 2907724786310075465L;
	private long id;
	private String name;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
