/*
 * Serializable base for response beans, holding the status code string that subclasses inherit
 * alongside their payload.
 */
package com.belvora.chemoo.bean;

import java.io.Serializable;

public class BaseBean implements Serializable {
    private String statuses_code;

    public String getStatuses_code() {
        return statuses_code;
    }

    public void setStatuses_code(String statuses_code) {
        this.statuses_code = statuses_code;
    }
}
