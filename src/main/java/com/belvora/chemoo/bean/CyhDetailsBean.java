/*
 * Wraps one club record under data. Apart from the plain text fields, it carries a list of member
 * avatars and several contact channels.
 */
package com.belvora.chemoo.bean;

import java.util.List;

/**
 * Response for the detail page of one car club.
 */
public class CyhDetailsBean {

    /**
     * Null when not filled in; every detail read goes through it.
     */
    private CarClub data;

    public CarClub getData() {
        return data;
    }

    /**
     * status is a String here, not an int as in the order and task beans. count is an int and
     * defaults to 0, independent of how many riders the list holds.
     */
    public static class CarClub {
        private String picture;
        private String status;
        private String name;
        private String carModel;
        private String city;
        private String announcement;
        private String content;
        private int count;
        /**
         * Each entry carries only an avatar, so this list is enough to show member pictures and
         * nothing more.
         */
        private List<Riders> riders;
        private String qq;
        private String contact;
        private String phone;
        private String weChat;

        public String getPicture() {
            return picture;
        }

        public String getStatus() {
            return status;
        }

        public String getName() {
            return name;
        }

        public String getCarModel() {
            return carModel;
        }

        public String getCity() {
            return city;
        }

        public String getAnnouncement() {
            return announcement;
        }

        public String getContent() {
            return content;
        }

        public int getCount() {
            return count;
        }

        public List<Riders> getRiders() {
            return riders;
        }

        public String getQq() {
            return qq;
        }

        public String getContact() {
            return contact;
        }

        public String getPhone() {
            return phone;
        }

        public String getWeChat() {
            return weChat;
        }

        /**
         * Holds a single field; it is null when absent.
         */
        public static class Riders {
            private String avatarFile;

            public String getAvatarFile() {
                return avatarFile;
            }
        }
    }
}
