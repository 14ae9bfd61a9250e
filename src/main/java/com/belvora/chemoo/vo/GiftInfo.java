/*
 * Gift catalog entry holding an id, a name and three long amounts named goldCount, originPrice and
 * store.
 */
package com.belvora.chemoo.vo;

public class GiftInfo extends BaseVO{

	/**
	 * Every numeric field is a primitive long, so an unset value reads as 0 rather than null. No
	 * unit or range is enforced on any of them.
	 */
	private long id;
	private String name;
	private long goldCount;
	private long originPrice;
	private long store;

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

	public long getGoldCount() {
		return goldCount;
	}

	public void setGoldCount(long goldCount) {
		this.goldCount = goldCount;
	}

	public long getOriginPrice() {
		return originPrice;
	}

	public void setOriginPrice(long originPrice) {
		this.originPrice = originPrice;
	}

	public long getStore() {
		return store;
	}

	public void setStore(long store) {
		this.store = store;
	}

	@Override
	public String toString() {
		return "GiftInfo{" +
				"id=" + id +
				", name='" + name + '\'' +
				", goldCount=" + goldCount +
				", originPrice=" + originPrice +
				", store=" + store +
				'}';
	}
}
