/*
 * Serializable record of one circle post, with its author, pictures and like state; it holds
 * fields only.
 */
package com.selmero.model;

import java.io.Serializable;
import java.util.List;

/**
 * A post of a circle.
 */
public class PostDO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The post id and author id are primitive longs, so an unset id reads as 0 rather than null.
	 */
	private long id;
	private int userLevel;
	/**
	 * A list of picture URLs. The setter stores the caller's list itself, so later changes to that
	 * list show through getPic.
	 */
	private List<String> pic;
	private long userid;
	private String userName;
	private String userPhoto;
	/**
	 * count is a long while zanCount is a string, and this class does not keep the two in step.
	 */
	private long count;
	private String zanCount;
	/**
	 * isZan and isFocus are string flags, and only isZan has a getter.
	 */
	private String isZan;
	private String isFocus;
	private String postContent;
	private String lastTime;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setUserLevel(int userLevel) {
		this.userLevel = userLevel;
	}

	public List<String> getPic() {
		return pic;
	}

	public void setPic(List<String> pic) {
		this.pic = pic;
	}

	public long getUserid() {
		return userid;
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

	public long getCount() {
		return count;
	}

	public void setCount(long count) {
		this.count = count;
	}

	public String getZanCount() {
		return zanCount;
	}

	public void setZanCount(String zanCount) {
		this.zanCount = zanCount;
	}

	public String getIsZan() {
		return isZan;
	}

	public void setIsZan(String isZan) {
		this.isZan = isZan;
	}

	public void setIsFocus(String isFocus) {
		this.isFocus = isFocus;
	}

	public String getPostContent() {
		return postContent;
	}

	public void setPostContent(String postContent) {
		this.postContent = postContent;
	}

	public String getLastTime() {
		return lastTime;
	}

	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}
}
