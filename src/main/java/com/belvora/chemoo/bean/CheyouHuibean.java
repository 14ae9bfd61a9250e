/*
 * The list holds CheyouHui entries, which have the same fields as CarBean.CarClub except that
 * count is missing.
 */
package com.belvora.chemoo.bean;

import java.util.List;

/**
 * Response for a car club search or ranking; the clubs sit under groupList.
 */
public class CheyouHuibean extends BaseBean {

    private List<CheyouHui> groupList;

    public List<CheyouHui> getGroupList() {
        return groupList;
    }

    /**
     * Has only getters, so an entry is read as filled in and never changed.
     */
    public static class CheyouHui {
        private String id;
        private String name;
        private String picture;
        private String content;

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
    }
}
