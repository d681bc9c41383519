/*
 * Serializable record of one sale of the user's design, shown as a row of the gains list. All
 * fields are stored without checks.
 */
package com.selmero.model;

import java.io.Serializable;

/**
 * A sale of one of the user's designs (earnings line).
 */
public class GainsDO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The order code and order time are plain strings; no format is enforced.
	 */
	private String orderCode;
	private String orderTime;
	private String productTitle;
	private String productCode;
	private String picUrl;
	/**
	 * Both prices are strings, so any sum or product must be parsed by the caller; nothing here
	 * does arithmetic on them.
	 */
	private String singlePrice;
	private String diyPrice;
	private String buyerName;
	/**
	 * A boxed Integer, so it stays null when never set, and unboxing it into an int then throws
	 * NullPointerException.
	 */
	private Integer productNum;

	public String getOrderCode() {
		return orderCode;
	}

	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public String getProductTitle() {
		return productTitle;
	}

	public void setProductTitle(String productTitle) {
		this.productTitle = productTitle;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getSinglePrice() {
		return singlePrice;
	}

	public void setSinglePrice(String singlePrice) {
		this.singlePrice = singlePrice;
	}

	public String getDiyPrice() {
		return diyPrice;
	}

	public void setDiyPrice(String diyPrice) {
		this.diyPrice = diyPrice;
	}

	public String getBuyerName() {
		return buyerName;
	}

	public void setBuyerName(String buyerName) {
		this.buyerName = buyerName;
	}

	public Integer getProductNum() {
		return productNum;
	}

	public void setProductNum(Integer productNum) {
		this.productNum = productNum;
	}
}
