/*
 * The five values under data are all Strings, timeStamp included, so they can be handed on as text
 * without conversion.
 */
package com.belvora.chemoo.bean;

/**
 * Response for a WeChat Pay prepay order; data holds the fields of the pay request.
 */
public class WeChatBean extends BaseBean {

    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * Each field is null when absent; with no setters, they are only read, never changed here.
     */
    public static class Data {
        private String partnerId;
        private String prepayId;
        private String nonceStr;
        private String timeStamp;
        private String sign;

        public String getPartnerId() {
            return partnerId;
        }

        public String getPrepayId() {
            return prepayId;
        }

        public String getNonceStr() {
            return nonceStr;
        }

        public String getTimeStamp() {
            return timeStamp;
        }

        public String getSign() {
            return sign;
        }
    }
}
