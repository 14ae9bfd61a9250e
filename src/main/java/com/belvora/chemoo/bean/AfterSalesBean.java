/*
 * Holds one after-sale progress record under data: a text description, a time stamp, a numeric
 * status, and the province, city, address, phone and remark to go with it. There are only getters
 * and no setters or constructor, so each field keeps its default (null or 0) unless it is filled
 * by reflection, as a JSON parser does.
 */
package com.belvora.chemoo.bean;

/**
 * Response for the after-sale progress of one order.
 */
public class AfterSalesBean extends BaseBean {

    /**
     * Null when no data object was filled in; reading its fields then throws NullPointerException.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String describe;
        private long time;
        private int status;
        private String province;
        private String city;
        private String supAddress;
        private String phone;
        private String remark;

        public String getDescribe() {
            return describe;
        }

        public long getTime() {
            return time;
        }

        public int getStatus() {
            return status;
        }

        public String getProvince() {
            return province;
        }

        public String getCity() {
            return city;
        }

        public String getSupAddress() {
            return supAddress;
        }

        public String getPhone() {
            return phone;
        }

        public String getRemark() {
            return remark;
        }
    }
}
