/*
 * Serializable record of one delivery address. The region is split into province, city and area,
 * alongside the remaining address text, the receiver's name and phone.
 */
package com.selmero.model;

import java.io.Serializable;

/**
 * A delivery address; receiverAddrTop "1" marks the default one.
 */
public class ReceiverAddressDO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * receiverId is a string like every other field here; nothing checks its format or whether it
	 * is present.
	 */
	private String receiverId;
	private String receiverName;
	private String receiverAddress;
	private String receiverPhone;
	/**
	 * Province, city and area are stored separately, so the caller must build any full address
	 * line.
	 */
	private String receiverArea;
	private String receiverCity;
	private String receiverProv;
	/**
	 * The flag is stored as a string, so testing it against "1" must be a string comparison, and
	 * null means it was never set.
	 */
	private String receiverAddrTop;

	public String getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(String receiverId) {
		this.receiverId = receiverId;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	public String getReceiverAddress() {
		return receiverAddress;
	}

	public void setReceiverAddress(String receiverAddress) {
		this.receiverAddress = receiverAddress;
	}

	public String getReceiverPhone() {
		return receiverPhone;
	}

	public void setReceiverPhone(String receiverPhone) {
		this.receiverPhone = receiverPhone;
	}

	public String getReceiverArea() {
		return receiverArea;
	}

	public void setReceiverArea(String receiverArea) {
		this.receiverArea = receiverArea;
	}

	public String getReceiverCity() {
		return receiverCity;
	}

	public void setReceiverCity(String receiverCity) {
		this.receiverCity = receiverCity;
	}

	public String getReceiverProv() {
		return receiverProv;
	}

	public void setReceiverProv(String receiverProv) {
		this.receiverProv = receiverProv;
	}

	public String getReceiverAddrTop() {
		return receiverAddrTop;
	}

	public void setReceiverAddrTop(String receiverAddrTop) {
		this.receiverAddrTop = receiverAddrTop;
	}
}
