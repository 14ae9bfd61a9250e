/*
 * Both fields are set once in the constructor and have no setters. It is Serializable, as a
 * PostComment holding a list of these must be for that comment to be serialized.
 */
package com.belvora.chemoo.bean;

import java.io.Serializable;

/**
 * A reply shown under a comment.
 */
public class ChildComment implements Serializable {

    private String replyContent;
    private String replierNickname;

    public ChildComment(String replyContent, String replierNickname) {
        this.replyContent = replyContent;
        this.replierNickname = replierNickname;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public String getReplierNickname() {
        return replierNickname;
    }
}
