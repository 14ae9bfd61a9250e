package com.belvora.chemoo.sortlist;

/**
 * A car brand of the A-Z sorted list, with the first letter it is filed under.
 */
public class CarModel {

    private String name;
    private String infoid;
    private String icon_url;
    /**
     * The letter used for sorting and for the section heads: "@" sorts first and "#" last. It must
     * not be null, because the comparator and the adapter read it directly.
     */
    private String sortLetters;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInfoid() {
        return infoid;
    }

    public void setInfoid(String infoid) {
        this.infoid = infoid;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
