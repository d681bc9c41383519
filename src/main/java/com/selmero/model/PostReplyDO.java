/*
 * Serializable record of one reply: its author, text, time, floor count, picture, address text,
 * the reply it quotes and the post it belongs to.
 */
package com.selmero.model;

import java.io.Serializable;

/**
 * A reply to a post; refPost is the reply it answers.
 */
public class PostReplyDO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The ids are primitive longs, so an unset id or postid reads as 0.
	 */
	private long id;
	private long postid;
	private long userid;
	private String userName;
	private String userPhoto;
	private String replyContent;
	private String createTime;
	private long floorCount;
	/**
	 * pic holds a single URL string here, unlike PostDO's list of pictures.
	 */
	private String pic;
	private String addressDesc;
	/**
	 * refPost nests another PostReplyDO, so a quoted reply can itself quote one, and the chain
	 * ends where refPost is null. Serializing a reply writes the whole chain and its PostDO.
	 */
	private PostReplyDO refPost;
	private PostDO postDO;
	private boolean userFloorLeader;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setPostid(long postid) {
		this.postid = postid;
	}

	public void setUserid(long userid) {
		this.userid = userid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPhoto() {
		return userPhoto;
	}

	public void setUserPhoto(String userPhoto) {
		this.userPhoto = userPhoto;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public long getFloorCount() {
		return floorCount;
	}

	public void setFloorCount(long floorCount) {
		this.floorCount = floorCount;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getAddressDesc() {
		return addressDesc;
	}

	public void setAddressDesc(String addressDesc) {
		this.addressDesc = addressDesc;
	}

	public PostReplyDO getRefPost() {
		return refPost;
	}

	public void setRefPost(PostReplyDO refPost) {
		this.refPost = refPost;
	}

	public void setPostDO(PostDO postDO) {
		this.postDO = postDO;
	}

	public boolean isUserFloorLeader() {
		return userFloorLeader;
	}
}
