/*
 * Two levels deep: each Info is a titled group holding its own list of Series entries. To reach a
 * model you iterate info, then each group's serieslist; either list may be null.
 */
package com.belvora.chemoo.bean;

import java.util.List;

/**
 * Car catalogue reply for one brand: series groups under info, the models of a group under serieslist.
 */
public class CarBeanSort {

    private List<Info> info;

    public List<Info> getInfo() {
        return info;
    }

    public static class Info {
        private String title;
        private List<Series> serieslist;

        public String getTitle() {
            return title;
        }

        public List<Series> getSerieslist() {
            return serieslist;
        }
    }

    /**
     * price is a String, so it keeps whatever text was sent and is not parsed as a number here.
     */
    public static class Series {
        private String infoid;
        private String name;
        private String icon_url;
        private String price;

        public String getInfoid() {
            return infoid;
        }

        public String getName() {
            return name;
        }

        public String getIcon_url() {
            return icon_url;
        }

        public String getPrice() {
            return price;
        }
    }
}
