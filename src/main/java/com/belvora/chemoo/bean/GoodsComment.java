/*
 * count is separate from data and is not derived from it, so count can exceed data.size() when
 * only part of the comments comes back.
 */
package com.belvora.chemoo.bean;

import java.util.List;

/**
 * Response for the comments of one goods item; count is the total number of comments.
 */
public class GoodsComment extends BaseBean {

    /**
     * Defaults to 0 when absent.
     */
    private int count;
    private List<Comment> data;

    public int getCount() {
        return count;
    }

    public List<Comment> getData() {
        return data;
    }

    public static class Comment {
        private String avatarFile;
        private String nickname;
        private String replyContent;
        private long createTime;
        private String goodsColor;
        /**
         * Pictures attached to the comment; null when it has none.
         */
        private List<String> picture;

        public String getAvatarFile() {
            return avatarFile;
        }

        public String getNickname() {
            return nickname;
        }

        public String getReplyContent() {
            return replyContent;
        }

        public long getCreateTime() {
            return createTime;
        }

        public String getGoodsColor() {
            return goodsColor;
        }

        public List<String> getPicture() {
            return picture;
        }
    }
}
