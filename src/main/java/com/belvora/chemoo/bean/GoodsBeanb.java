/*
 * The goods sit directly under data. Each entry has a numeric id, a title, two prices and a list
 * of picture addresses.
 */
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
        private long id;
        private String topic;
        /**
         * Both prices are doubles, so sums and displays of them carry floating-point rounding.
         */
        private double presentPrice;
        private double originalPrice;
        /**
         * One entry may carry several pictures; the list is null when none were sent.
         */
        private List<String> picture;

        public long getId() {
            return id;
        }

        public String getTopic() {
            return topic;
        }

        public double getPresentPrice() {
            return presentPrice;
        }

        public double getOriginalPrice() {
            return originalPrice;
        }

        public List<String> getPicture() {
            return picture;
        }
    }
}
