/*
 * Unlike the other user entries, this one has a setter for every field, so it can be built or
 * changed field by field in code as well as filled from a reply. id and birthday are longs; gender
 * is kept as a String.
 */
package com.belvora.chemoo.bean;

/**
 * One user of a member, fan, follow, friend, nearby or search list.
 */
public class CheyouBean {

    /**
     * A numeric id, whereas CarBean.UserCar keeps the same value as a String.
     */
    private long id;
    private String nickname;
    private String avatarFile;
    private String gender;
    /**
     * A long that defaults to 0 when not set, so a missing birthday cannot be told apart from the
     * value 0.
     */
    private long birthday;
    private String signature;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatarFile() {
        return avatarFile;
    }

    public void setAvatarFile(String avatarFile) {
        this.avatarFile = avatarFile;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
