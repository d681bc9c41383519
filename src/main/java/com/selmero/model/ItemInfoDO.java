/*
 * Serializable bag of one listed item's fields, set one by one, with no logic and no checks.
 * UserItemTop20Fragment reads itemId and userId from it to open the detail page.
 */
package com.selmero.model;

import java.io.Serializable;

/**
 * A product, banner or ad item as the server lists it.
 */
public class ItemInfoDO implements Serializable {

	/**
	 * Kept constant so that serialized items stay compatible with this class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Boxed, so an unset id is null. UserItemTop20Fragment unboxes it into a long, which throws on
	 * null.
	 */
	private Long itemId;
	/**
	 * Boxed as well and null until set, unlike the int fields below, which default to 0.
	 */
	private Integer materialId;
	private int upState;
	private int monthlySales;
	private int sort;
	private boolean hasSKU;
	/**
	 * Picture URLs and text fields are plain strings; none of them is validated or normalized
	 * here.
	 */
	private String picUrl;
	private String prinPicUrl;
	private String prpiPic;
	private String userId;
	private String name;
	private String printTitle;
	private String title;
	/**
	 * Prices and counts, including favorCount, zanCount and fansCount, are strings rather than
	 * numbers, so a caller doing arithmetic must parse them and handle null.
	 */
	private String price;
	private String orgPrice;
	private String productPrice;
	private String diyPrice;
	private String favorCount;
	/**
	 * isFoucs and isZan are flags kept as strings; this class does not fix which string means
	 * true.
	 */
	private String isFoucs;
	private String isZan;
	private String zanCount;
	private String fansCount;
	/**
	 * authorId, authorNick and authorPic sit beside userId, and userId is the one that
	 * UserItemTop20Fragment passes to the detail page.
	 */
	private String authorId;
	private String authorNick;
	private String authorPic;
	private String h5Url;
	private String location;

	public Long getItemId() {
		return itemId;
	}

	public void setItemId(Long itemId) {
		this.itemId = itemId;
	}

	public Integer getMaterialId() {
		return materialId;
	}

	public void setMaterialId(Integer materialId) {
		this.materialId = materialId;
	}

	public int getUpState() {
		return upState;
	}

	public void setUpState(int upState) {
		this.upState = upState;
	}

	public int getMonthlySales() {
		return monthlySales;
	}

	public void setMonthlySales(int monthlySales) {
		this.monthlySales = monthlySales;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public boolean isHasSKU() {
		return hasSKU;
	}

	public void setHasSKU(boolean hasSKU) {
		this.hasSKU = hasSKU;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public void setPrinPicUrl(String prinPicUrl) {
		this.prinPicUrl = prinPicUrl;
	}

	public void setPrpiPic(String prpiPic) {
		this.prpiPic = prpiPic;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrintTitle() {
		return printTitle;
	}

	public void setPrintTitle(String printTitle) {
		this.printTitle = printTitle;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getOrgPrice() {
		return orgPrice;
	}

	public void setOrgPrice(String orgPrice) {
		this.orgPrice = orgPrice;
	}

	public String getProductPrice() {
		return productPrice;
	}

	public void setProductPrice(String productPrice) {
		this.productPrice = productPrice;
	}

	public String getDiyPrice() {
		return diyPrice;
	}

	public void setDiyPrice(String diyPrice) {
		this.diyPrice = diyPrice;
	}

	public void setFavorCount(String favorCount) {
		this.favorCount = favorCount;
	}

	public String getIsFoucs() {
		return isFoucs;
	}

	public void setIsFoucs(String isFoucs) {
		this.isFoucs = isFoucs;
	}

	public String getIsZan() {
		return isZan;
	}

	public void setIsZan(String isZan) {
		this.isZan = isZan;
	}

	public String getZanCount() {
		return zanCount;
	}

	public void setZanCount(String zanCount) {
		this.zanCount = zanCount;
	}

	public void setFansCount(String fansCount) {
		this.fansCount = fansCount;
	}

	public void setAuthorId(String authorId) {
		this.authorId = authorId;
	}

	public String getAuthorNick() {
		return authorNick;
	}

	public void setAuthorNick(String authorNick) {
		this.authorNick = authorNick;
	}

	public String getAuthorPic() {
		return authorPic;
	}

	public void setAuthorPic(String authorPic) {
		this.authorPic = authorPic;
	}

	public String getH5Url() {
		return h5Url;
	}

	public void setH5Url(String h5Url) {
		this.h5Url = h5Url;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}
}
