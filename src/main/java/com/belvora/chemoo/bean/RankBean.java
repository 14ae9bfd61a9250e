/*
 * Holds id, display name, picture, gender and a long birthday through getters only; fields left
 * unfilled keep null or 0.
 */
package com.belvora.chemoo.bean;

/**
 * One user of a talent ranking.
 */
public class RankBean {

    private long id;
    private String name;
    private String picture;
    private String gender;
    private long birthday;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPicture() {
        return picture;
    }

    public String getGender() {
        return gender;
    }

    public long getBirthday() {
        return birthday;
    }
}
