package com.belvora.chemoo.bean;

import java.util.List;

/**
 * Response for the gold coin detail list.
 */
public class GoldBean extends BaseBean {

    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public static class Data {
    }
}
