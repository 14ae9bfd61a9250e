/*
 * Each Data entry is Serializable, so one order can be put into an Intent extra on its own; the
 * outer MyOrderBean is not.
 */
package com.belvora.chemoo.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Response for the order list; each order is passed on to the order screens as an extra.
 */
public class MyOrderBean extends BaseBean {

    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    /**
     * Keeps two ids: orderId for the order and goodsId for the item bought. param is a single
     * String, unlike the Param list in GoodsDetail.
     */
    public static class Data implements Serializable {
        private long orderId;
        private long goodsId;
        private String picture;
        private String topic;
        private String param;
        private int number;
        private double price;
        /**
         * An int code whose values are not defined in this class; it defaults to 0 when absent.
         */
        private int status;

        public long getOrderId() {
            return orderId;
        }

        public long getGoodsId() {
            return goodsId;
        }

        public String getPicture() {
            return picture;
        }

        public String getTopic() {
            return topic;
        }

        public String getParam() {
            return param;
        }

        public int getNumber() {
            return number;
        }

        public double getPrice() {
            return price;
        }

        public int getStatus() {
            return status;
        }
    }
}
