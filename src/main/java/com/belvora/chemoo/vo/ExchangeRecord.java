package com.belvora.chemoo.vo;

/**
 * 金币商城兑换记录
 */
public class ExchangeRecord extends BaseVO {
	private static final long serialVersionUID = 676896183560867500L;
	private long id;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
}
