/*
 * Question category value object, with a two-level hierarchy expressed through parentId and a
 * small enum of category kinds. Equality and hashing cover id, name, parentId and image URL
 * together. An instance therefore works as a map key or set member only while those four fields
 * stay unchanged.
 */
package com.belvora.chemoo.vo;

/**
 * 题目的分类
 */
public class GameCategory extends BaseVO {

	/**
	 * Each constant carries a fixed integer code read through getType: Common is 1 and Brand is 2.
	 * Nothing here ties the enum to a category field.
	 */
	public static enum CategoryType {
		Common(1),
		Brand(2);

		private int type;

		private CategoryType(int type) {
			this.type = type;
		}

		public int getType() {
			return type;
		}
	}

	/*
	 *id long 分类ID
	 */
	private long id;

	/*
	 *parameterValue String 分类名称
	 */
	private String parameterValue;

	/*
	 *parent_id parent_id 父分类ID，
	 * 如果parent_id≠0，则当前的分类为二级分类
	 * 如果parent_id=0，则当前的分类为一级分类
	 */
	private long parentId;
	/*
	* img 	 String	分类图片
	* */
	private String imgUrl;




	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getParameterValue() {
		return parameterValue;
	}

	public void setParameterValue(String parameterValue) {
		this.parameterValue = parameterValue;
	}

	public long getParentId() {
		return parentId;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		GameCategory that = (GameCategory) o;

		if (id != that.id) return false;
		if (parentId != that.parentId) return false;
		if (parameterValue != null ? !parameterValue.equals(that.parameterValue) : that.parameterValue != null)
			return false;
		return imgUrl != null ? imgUrl.equals(that.imgUrl) : that.imgUrl == null;

	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into an int by XORing its high and low halves; for example, id 5
		// gives 5 ^ 0 = 5. The later fields are mixed in with the usual multiply-by-31 step.
		int result = (int) (id ^ (id >>> 32));
		result = 31 * result + (parameterValue != null ? parameterValue.hashCode() : 0);
		result = 31 * result + (int) (parentId ^ (parentId >>> 32));
		result = 31 * result + (imgUrl != null ? imgUrl.hashCode() : 0);
		return result;
	}

	public GameCategory() {
	}

	public GameCategory(long id, String parameterValue, long parentId, String imgUrl) {
		this.id = id;
		this.parameterValue = parameterValue;
		this.parentId = parentId;
		this.imgUrl = imgUrl;
	}

	/**
	 * Only id is set. parentId stays 0, which by the field rule marks a first-level category, and
	 * both strings stay null, so two instances built with the same id are equal.
	 */
	public GameCategory(long id) {
		this.id = id;
	}
}
