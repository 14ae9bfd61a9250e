/*
 * One exchange record: an id, the gift name, a gold count and a creation time, each held as a
 * plain field with accessors.
 */
package com.belvora.chemoo.vo;

/**
 * 金币商城兑换记录
 */
public class ExchangeRecord extends BaseVO {
	private static final long serialVersionUID = 676896183560867500L;
	private long id;
	private String giftName;
	private long goldCount;
	/**
	 * Kept as a raw long, so turning it into a shown date is left to the caller.
	 */
	private long createTime;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getGiftName() {
		return giftName;
	}

	public void setGiftName(String giftName) {
		this.giftName = giftName;
	}

	public long getGoldCount() {
		return goldCount;
	}

	public void setGoldCount(long goldCount) {
		this.goldCount = goldCount;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
}
