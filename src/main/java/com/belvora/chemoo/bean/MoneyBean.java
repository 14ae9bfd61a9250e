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
    }
}
