/*
 * The reply wraps one Data record. Data and its nested Param are Serializable, so a Data can be
 * put into an Intent extra as a whole; the outer GoodsDetail is not Serializable, so Data is the
 * object that travels.
 */
package com.belvora.chemoo.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Response for the detail of one goods item; passed on to the order page as an extra.
 */
public class GoodsDetail extends BaseBean {

    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * Mixes money as doubles (presentPrice, originalPrice, courierFees) with ints for goldPrice,
     * skuCount, saleCount and wp. followed defaults to false, so a missing value reads as not
     * followed.
     */
    public static class Data implements Serializable {
        private long id;
        private String topic;
        private double presentPrice;
        private double originalPrice;
        private int goldPrice;
        private double courierFees;
        private int skuCount;
        private int saleCount;
        private int wp;
        private boolean followed;
        private String link;
        private List<String> picture;
        /**
         * Each Param pairs a numeric id with a display name. The list must hold Serializable
         * values for Data to serialize, which Param satisfies.
         */
        private List<Param> paramList;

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

        public int getGoldPrice() {
            return goldPrice;
        }

        public double getCourierFees() {
            return courierFees;
        }

        public int getSkuCount() {
            return skuCount;
        }

        public int getSaleCount() {
            return saleCount;
        }

        public int getWp() {
            return wp;
        }

        public boolean isFollowed() {
            return followed;
        }

        public String getLink() {
            return link;
        }

        public List<String> getPicture() {
            return picture;
        }

        public List<Param> getParamList() {
            return paramList;
        }

        /**
         * Serializable so that Data, which holds a list of these, can be serialized.
         */
        public static class Param implements Serializable {
            private long id;
            private String name;

            public long getId() {
                return id;
            }

            public String getName() {
                return name;
            }
        }
    }
}
