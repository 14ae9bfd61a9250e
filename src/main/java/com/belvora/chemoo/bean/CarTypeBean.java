/*
 * The brand list sits directly under data. Each Data entry's infoid, name and icon_url match the
 * first three fields of sortlist's CarModel by name and type.
 */
package com.belvora.chemoo.bean;

import java.util.List;

/**
 * Car catalogue reply with the list of brands under data.
 */
public class CarTypeBean {

    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public static class Car {
    }

    public static class Data {
        private String infoid;
        private String name;
        private String icon_url;

        public String getInfoid() {
            return infoid;
        }

        public String getName() {
            return name;
        }

        public String getIcon_url() {
            return icon_url;
        }
    }
}
