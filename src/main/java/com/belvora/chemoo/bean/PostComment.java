/*
 * Serializable together with ChildComment, so a comment and its listed replies can be serialized
 * as one object.
 */
package com.belvora.chemoo.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A comment on a post, with the first replies to it under childrenList.
 */
public class PostComment implements Serializable {

    private long id;
    private long postId;
    private String replyContent;
    private String replierNickname;
    private String replierAvatar;
    private String replierGender;
    private long createTime;
    /**
     * A separate count that the constructor leaves at 0 and setChildrenCount sets. It can differ
     * from childrenList.size() when the list holds only the first replies.
     */
    private int childrenCount;
    private List<ChildComment> childrenList;

    /**
     * id and postId are not set here and stay 0, and childrenCount stays 0 until setChildrenCount
     * is called. The list is stored as the reference passed in, so later changes to that list show
     * here.
     */
    public PostComment(String replyContent, String replierNickname, String replierAvatar,
                       String replierGender, long createTime, List<ChildComment> childrenList) {
        this.replyContent = replyContent;
        this.replierNickname = replierNickname;
        this.replierAvatar = replierAvatar;
        this.replierGender = replierGender;
        this.createTime = createTime;
        this.childrenList = childrenList;
    }

    public long getId() {
        return id;
    }

    public long getPostId() {
        return postId;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public String getReplierNickname() {
        return replierNickname;
    }

    public String getReplierAvatar() {
        return replierAvatar;
    }

    public String getReplierGender() {
        return replierGender;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getChildrenCount() {
        return childrenCount;
    }

    /**
     * The only setter; the other fields keep the values from the constructor.
     */
    public void setChildrenCount(int childrenCount) {
        this.childrenCount = childrenCount;
    }

    public List<ChildComment> getChildrenList() {
        return childrenList;
    }
}
