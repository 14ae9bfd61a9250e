/*
 * Response bean for the car club list: the inherited status code plus the club entries in
 * groupList.
 */
package com.belvora.chemoo.bean;

import java.util.List;

public class CarClubM extends BaseBean {

    private List<CarClubBean> groupList;

    public List<CarClubBean> getGroupList() {
        return groupList;
    }

    public void setGroupList(List<CarClubBean> groupList) {
        this.groupList = groupList;
    }
}
