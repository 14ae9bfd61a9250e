/*
 * Five lists of one shared entry type. It has no base class and no data wrapper, so the lists sit
 * at the top level of the reply.
 */
package com.belvora.chemoo.bean;

import java.util.List;

/**
 * Response for the hot tab home: talents, games, activities, videos and questions.
 */
public class HotIndexBean {

    private List<HotIndex> talent;
    private List<HotIndex> game;
    private List<HotIndex> activity;
    private List<HotIndex> video;
    private List<HotIndex> question;

    public List<HotIndex> getTalent() {
        return talent;
    }

    public List<HotIndex> getGame() {
        return game;
    }

    public List<HotIndex> getActivity() {
        return activity;
    }

    public List<HotIndex> getVideo() {
        return video;
    }

    public List<HotIndex> getQuestion() {
        return question;
    }

    /**
     * One class serves all five lists, so any field that a given entry does not carry keeps its
     * default (null, 0 or false). The times are longs.
     */
    public static class HotIndex {
        private long id;
        private String name;
        private String picture;
        private String topic;
        private long beginTime;
        private long regDeadline;
        /**
         * Read through isHasParticipant(); it is false when absent.
         */
        private boolean hasParticipant;
        private long endTime;
        private long time;

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPicture() {
            return picture;
        }

        public String getTopic() {
            return topic;
        }

        public long getBeginTime() {
            return beginTime;
        }

        public long getRegDeadline() {
            return regDeadline;
        }

        public boolean isHasParticipant() {
            return hasParticipant;
        }

        public long getEndTime() {
            return endTime;
        }

        public long getTime() {
            return time;
        }
    }
}
