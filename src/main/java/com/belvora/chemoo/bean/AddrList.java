/*
 * Parses the address list response: the status fields inherited from BaseBean plus a list of
 * addresses under data. Each entry is also the type that AddrBean uses for a single address.
 */
package com.belvora.chemoo.bean;

import java.util.List;

/**
 * Response for the address list; each address sits under data.
 */
public class AddrList extends BaseBean {

    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    /**
     * The fields have no setters and are filled by name from the response: contact, phone,
     * province, city and the rest of the address under supAddress.
     */
    public static class Data {
        private long id;
        private String linkman;
        private String phone;
        private String province;
        private String city;
        private String supAddress;

        public long getId() {
            return id;
        }

        public String getLinkman() {
            return linkman;
        }

        public String getPhone() {
            return phone;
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
    }
}
