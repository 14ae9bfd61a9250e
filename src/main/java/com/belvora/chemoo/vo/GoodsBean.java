/*
 * Response wrapper that adds a list of GoodsBeanb.Goods to BaseBean; the list is stored and
 * returned as given.
 */
package com.belvora.chemoo.vo;

import com.belvora.chemoo.bean.BaseBean;
import com.belvora.chemoo.bean.GoodsBeanb;

import java.util.List;

/**
 * 商城首页 /goods/index 的返回: {statuses_code, data:[goods]}
 */
public class GoodsBean extends BaseBean {
	private List<GoodsBeanb.Goods> data;

	public List<GoodsBeanb.Goods> getData() {
		return data;
	}

	public void setData(List<GoodsBeanb.Goods> data) {
		this.data = data;
	}
}
