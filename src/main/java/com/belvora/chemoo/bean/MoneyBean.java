/*
 * The entries sit under list, not data, unlike GoldBean. Each has a text, an amount and a creation
 * time.
 */
package com.belvora.chemoo.bean;

import java.util.List;

/**
 * Response for the wallet statement; the entries sit under list.
 */
public class MoneyBean extends BaseBean {

    private List<Money> list;

    public List<Money> getList() {
        return list;
    }

    public static class Money {
        private String content;
        /**
         * A double amount, so totals built from it carry floating-point rounding.
         */
        private double money;
        private long createTime;

        public String getContent() {
            return content;
        }

        public double getMoney() {
            return money;
        }

        public long getCreateTime() {
            return createTime;
        }
    }
}
