/*
 * Serializable holder of one coupon's fields. All of them are strings, stored with no parsing or
 * checks.
 */
package com.selmero.model;

import java.io.Serializable;

/**
 * A coupon of the user.
 */
public class CouponDO implements Serializable {

	/**
	 * Fixed so that serialized coupons match this class's declared version; changing it makes
	 * coupons serialized earlier unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String couponId;
	private String couponName;
	private String couponStatus;
	/**
	 * The coupon value is a string, so any arithmetic needs the caller to parse it first.
	 */
	private String couponValue;
	/**
	 * The start and end of validity are strings; nothing here compares them or checks their
	 * format.
	 */
	private String couponStart;
	private String couponEnd;
	private String couponImage;

	public String getCouponId() {
		return couponId;
	}

	public void setCouponId(String couponId) {
		this.couponId = couponId;
	}

	public String getCouponName() {
		return couponName;
	}

	public void setCouponName(String couponName) {
		this.couponName = couponName;
	}

	public String getCouponStatus() {
		return couponStatus;
	}

	public void setCouponStatus(String couponStatus) {
		this.couponStatus = couponStatus;
	}

	public String getCouponValue() {
		return couponValue;
	}

	public void setCouponValue(String couponValue) {
		this.couponValue = couponValue;
	}

	public void setCouponStart(String couponStart) {
		this.couponStart = couponStart;
	}

	public String getCouponEnd() {
		return couponEnd;
	}

	public void setCouponEnd(String couponEnd) {
		this.couponEnd = couponEnd;
	}

	public String getCouponImage() {
		return couponImage;
	}

	public void setCouponImage(String couponImage) {
		this.couponImage = couponImage;
	}
}
