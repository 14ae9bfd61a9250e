/*
 * Each Data entry is one coin movement: a text, an int amount and a creation time as a long.
 */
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
        private String content;
        /**
         * An int, so fractional amounts cannot be held; compare TaskBean, where gold is a double.
         */
        private int gold;
        private long createTime;

        public String getContent() {
            return content;
        }

        public int getGold() {
            return gold;
        }

        public long getCreateTime() {
            return createTime;
        }
    }
}
