/*
 * signType sits beside the task list, outside each Data entry. Each entry has a numeric id, a
 * name, an int integral, a double gold and an int status.
 */
package com.belvora.chemoo.bean;

import java.util.List;

/**
 * Response for the task list; signType tells whether the user has signed in today.
 */
public class TaskBean extends BaseBean {

    /**
     * Defaults to false, so a reply without it reads as not signed in.
     */
    private boolean signType;
    private List<Data> data;

    public boolean isSignType() {
        return signType;
    }

    public List<Data> getData() {
        return data;
    }

    public static class Data {
        private long taskId;
        private String name;
        private int integral;
        private double gold;
        private int status;

        public long getTaskId() {
            return taskId;
        }

        public String getName() {
            return name;
        }

        public int getIntegral() {
            return integral;
        }

        public double getGold() {
            return gold;
        }

        public int getStatus() {
            return status;
        }

        /**
         * The only setter, so an entry's status can be changed in place and the others cannot.
         */
        public void setStatus(int status) {
            this.status = status;
        }
    }
}
