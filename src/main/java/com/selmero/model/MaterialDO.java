/*
 * Serializable material record that can travel between screens, for example as an Intent extra. It
 * holds the id, small and full image URLs, the author's id, name, picture and real name, and the
 * hold type, name and price, all as strings.
 */
package com.selmero.model;

import java.io.Serializable;

public class MaterialDO implements Serializable {

	/**
	 * Sets the author picture, author real name, both image URLs and the price to empty strings,
	 * so these five read as non-null until a setter replaces them. mateId, authorUserId,
	 * authorUserName, mateHoldtype and mateName start as null.
	 */
	public MaterialDO() {
		super();
		this.setAuthorUserPic("");
		this.setAuthorUserRealName("");
		this.setMateUrlsmall("");
		this.setMateUrl("");
		this.setMatePrice("");
	}

	private String mateId;

	public String getMateId() {
		return mateId;
	}

	public void setMateId(String mateId) {
		this.mateId = mateId;
	}

	/**
	 * URL of the smaller image, kept apart from mateUrl; both default to empty strings.
	 */
	private String mateUrlsmall;

	public String getMateUrlsmall() {
		return mateUrlsmall;
	}

	public void setMateUrlsmall(String mateUrlsmall) {
		this.mateUrlsmall = mateUrlsmall;
	}

	private String authorUserId;

	public String getAuthorUserId() {
		return authorUserId;
	}

	public void setAuthorUserId(String authorUserId) {
		this.authorUserId = authorUserId;
	}

	private String authorUserName;
	public String getAuthorUserName() {
		return authorUserName;
	}

	public void setAuthorUserName(String authorUserName) {
		this.authorUserName = authorUserName;
	}

	private String authorUserPic;

	public String getAuthorUserPic() {
		return authorUserPic;
	}

	public void setAuthorUserPic(String authorUserPic) {
		this.authorUserPic = authorUserPic;
	}

	private String authorUserRealName;
	public String getAuthorUserRealName() {
		return authorUserRealName;
	}

	public void setAuthorUserRealName(String authorUserRealName) {
		this.authorUserRealName = authorUserRealName;
	}

	/**
	 * 持有类型
	 */
	private String mateHoldtype;

	public String getMateHoldtype() {
		return mateHoldtype;
	}

	public void setMateHoldtype(String mateHoldtype) {
		this.mateHoldtype = mateHoldtype;
	}

	private String mateName;

	public String getMateName() {
		return mateName;
	}

	public void setMateName(String mateName) {
		this.mateName = mateName;
	}

	/**
	 * The price is text, not a number, and starts as an empty string, so callers must convert it
	 * before any arithmetic.
	 */
	private String matePrice;

	public String getMatePrice() {
		return matePrice;
	}

	public void setMatePrice(String matePrice) {
		this.matePrice = matePrice;
	}

	private String mateUrl;

	public String getMateUrl() {
		return mateUrl;
	}

	public void setMateUrl(String mateUrl) {
		this.mateUrl = mateUrl;
	}

}
