/*
 * One shipping record under data: the carrier name, the waybill number as text and a creation
 * time.
 */
package com.belvora.chemoo.bean;

/**
 * Response for the shipping information of one order.
 */
public class TransportBean extends BaseBean {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String companyName;
        private String waybillNumber;
        /**
         * A long time stamp; it stays 0 when absent.
         */
        private long createTime;

        public String getCompanyName() {
            return companyName;
        }

        public String getWaybillNumber() {
            return waybillNumber;
        }

        public long getCreateTime() {
            return createTime;
        }
    }
}
