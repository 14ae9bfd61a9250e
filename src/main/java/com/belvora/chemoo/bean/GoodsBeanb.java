package com.belvora.chemoo.bean;

import java.util.List;

/**
 * Response for a goods list (goods of a category, or followed goods).
 */
public class GoodsBeanb extends BaseBean {

    private List<Goods> data;

    public List<Goods> getData() {
        return data;
    }

    public static class Goods {
    }
}
