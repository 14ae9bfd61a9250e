package com.belvora.chemoo.bean;

/**
 * Wrapper of a user record.
 */
public class UserBean {

    /**
     * Declares no fields, so a User holds nothing.
     */
    public static class User {
    }
}
