/*
 * A feed post: poster details, text, pictures, like and reply counts, a like flag, a pin flag, a
 * category with an optional video cover and Url, and for reposts the original post's id and a
 * nested copy of it. The long constructor leaves posterGender, posterBirthday, category, coverImg
 * and videoUrl at their defaults, so those come from the setters.
 */
package com.belvora.chemoo.vo;

import java.util.ArrayList;

/**
 * 车友圈动态
 */
public class PostInfo extends BaseVO {
	/**
	 * Only one constant, VIDEO, is defined; its getCategory value is what the category field holds
	 * for a video post.
	 */
	public static enum Categoy {
		/**
		 * Posts published from the app are sent with type 1, so a video post carries 2.
		 */
		VIDEO(2);

		/**
		 * The int stored in PostInfo.category; compare with getCategory(), not ordinal(), which is
		 * 0 for VIDEO.
		 */
		private int category;

		Categoy(int category) {
			this.category = category;
		}

		public int getCategory() {
			return category;
		}
	}

	private static final long serialVersionUID = 2907724786310075465L;
	private long id;
	private long posterId;
	private String posterName;
	private String posterAvatar;
	private String posterGender;// M / F
	private long posterBirthday;// 毫秒
	private String content;
	private ArrayList<String> pics;
	private long createTime;
	private int likeCount;
	private int replyCount;
	private boolean liked;
	private int stickFlag;// 1 置顶
	/**
	 * A raw int, so a value with no matching constant, such as 1 for an app post, is kept as
	 * given.
	 */
	private int category;// Categoy
	private String coverImg;
	private String videoUrl;
	private long repostId;// 转发的动态id
	private PostInfo rootPost;// 转发的原动态, 非转发时为 null

	/**
	 * Leaves every field at its default: 0, false or null.
	 */
	public PostInfo() {
	}

	/**
	 * Parameters do not follow field order: repostId and rootPost come right after createTime, and
	 * liked comes last after stickFlag.
	 */
	public PostInfo(long id, long posterId, String posterName, String posterAvatar,
					String content, ArrayList<String> pics, long createTime,
					long repostId, PostInfo rootPost,
					int likeCount, int replyCount, int stickFlag, boolean liked) {
		this.id = id;
		this.posterId = posterId;
		this.posterName = posterName;
		this.posterAvatar = posterAvatar;
		this.content = content;
		this.pics = pics;
		this.createTime = createTime;
		this.repostId = repostId;
		this.rootPost = rootPost;
		this.likeCount = likeCount;
		this.replyCount = replyCount;
		this.stickFlag = stickFlag;
		this.liked = liked;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getPosterId() {
		return posterId;
	}

	public void setPosterId(long posterId) {
		this.posterId = posterId;
	}

	public String getPosterName() {
		return posterName;
	}

	public void setPosterName(String posterName) {
		this.posterName = posterName;
	}

	public String getPosterAvatar() {
		return posterAvatar;
	}

	public void setPosterAvatar(String posterAvatar) {
		this.posterAvatar = posterAvatar;
	}

	public String getPosterGender() {
		return posterGender;
	}

	public void setPosterGender(String posterGender) {
		this.posterGender = posterGender;
	}

	public long getPosterBirthday() {
		return posterBirthday;
	}

	public void setPosterBirthday(long posterBirthday) {
		this.posterBirthday = posterBirthday;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Returns the stored list itself, so adding pictures to it changes this post.
	 */
	public ArrayList<String> getPics() {
		return pics;
	}

	public void setPics(ArrayList<String> pics) {
		this.pics = pics;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public int getReplyCount() {
		return replyCount;
	}

	public void setReplyCount(int replyCount) {
		this.replyCount = replyCount;
	}

	public boolean isLiked() {
		return liked;
	}

	public void setLiked(boolean liked) {
		this.liked = liked;
	}

	public int getStickFlag() {
		return stickFlag;
	}

	public void setStickFlag(int stickFlag) {
		this.stickFlag = stickFlag;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public String getCoverImg() {
		return coverImg;
	}

	public void setCoverImg(String coverImg) {
		this.coverImg = coverImg;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public void setRepostId(long repostId) {
		this.repostId = repostId;
	}

	/**
	 * Null for an ordinary post; the nested post can carry its own rootPost, so code walking the
	 * chain stops at null.
	 */
	public PostInfo getRootPost() {
		return rootPost;
	}

	public void setRootPost(PostInfo rootPost) {
		this.rootPost = rootPost;
	}
}
