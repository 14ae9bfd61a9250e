/*
 * Has the same five getter-only fields as CarBean.CarClub; count is an int and stays 0 when
 * absent.
 */
package com.belvora.chemoo.bean;

/**
 * One car club of a club list.
 */
public class CarClubBean {

    private String id;
    private String name;
    private String picture;
    private String content;
    private int count;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPicture() {
        return picture;
    }

    public String getContent() {
        return content;
    }

    public int getCount() {
        return count;
    }
}
