package com.belvora.chemoo.bean;

/**
 * One interest a car club can be filed under.
 */
public class InterestBean {

    /**
     * Only the name of the interest is read from the reply.
     */
    private String name;

    public String getName() {
        return name;
    }
}
