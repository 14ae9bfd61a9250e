/*
 * A car brand: id, name, acronym, full pinyin name and the list of its models, each held as a
 * plain field with a getter and setter.
 */
package com.belvora.chemoo.vo;

import java.util.List;

/**
 * 汽车品牌, acronym 为品牌拼音首字母
 */
public class CarBrandVO extends BaseVO {
	private static final long serialVersionUID = -1091041678313176337L;
	private long id;
	private String name;
	private String acronym;
	private String namePinyin;
	private List<CarType> models;// 该品牌下的车型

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

	public String getAcronym() {
		return acronym;
	}

	public void setAcronym(String acronym) {
		this.acronym = acronym;
	}

	public String getNamePinyin() {
		return namePinyin;
	}

	public void setNamePinyin(String namePinyin) {
		this.namePinyin = namePinyin;
	}

	/**
	 * Returns the stored list itself, so changes made through it show in this brand; it stays null
	 * unless set.
	 */
	public List<CarType> getModels() {
		return models;
	}

	public void setModels(List<CarType> models) {
		this.models = models;
	}
}
