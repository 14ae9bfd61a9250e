/*
 * Carries two independent lists from one reply: user entries and club entries. Either list is null
 * when it was not filled in. Every field is read-only through getters, so values reach it only by
 * reflection, such as JSON parsing.
 */
package com.belvora.chemoo.bean;

import java.util.List;

/**
 * Response for the club home and the talent list: users under userList, clubs under groupList.
 */
public class CarBean extends BaseBean {

    private List<UserCar> userList;
    private List<CarClub> groupList;

    public List<UserCar> getUserList() {
        return userList;
    }

    public List<CarClub> getGroupList() {
        return groupList;
    }

    /**
     * Has the same five fields, names and types as the top-level CarClubBean, but is a separate
     * class, so the two cannot be assigned to each other.
     */
    public static class CarClub {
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

    /**
     * Matches CheyouBean by field names, but id is a String here and a long there, and there are
     * no setters.
     */
    public static class UserCar {
        private String id;
        private String nickname;
        private String avatarFile;
        private String gender;
        private long birthday;
        private String signature;

        public String getId() {
            return id;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatarFile() {
            return avatarFile;
        }

        public String getGender() {
            return gender;
        }

        public long getBirthday() {
            return birthday;
        }

        public String getSignature() {
            return signature;
        }
    }
}
