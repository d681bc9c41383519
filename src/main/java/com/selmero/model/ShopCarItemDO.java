/*
 * Serializable record of one shopping-cart line: the item, its chosen size and colour, the
 * quantity and price, and a user's id, name and picture.
 */
package com.selmero.model;

import java.io.Serializable;

/**
 * A line of the shopping cart.
 */
public class ShopCarItemDO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Every field, ids and counts included, is a String, so any quantity or price arithmetic needs
	 * parsing by the caller.
	 */
	private String cartId;
	private String itemId;
	/**
	 * Size and colour are each kept as an id and a name, set separately, so nothing here keeps an
	 * id and its name consistent.
	 */
	private String sizeId;
	private String sizeName;
	/**
	 * itemCount is a string; a count of 2 is held as "2" and must be parsed before it is used in
	 * totals.
	 */
	private String itemCount;
	private String itemPic;
	private String itemTitle;
	private String colorId;
	private String colorName;
	private String itemPrice;
	/**
	 * userId and userPic have setters but no getters, so of the user fields only userName can be
	 * read back.
	 */
	private String userId;
	private String userName;
	private String userPic;

	public String getCartId() {
		return cartId;
	}

	public void setCartId(String cartId) {
		this.cartId = cartId;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getSizeId() {
		return sizeId;
	}

	public void setSizeId(String sizeId) {
		this.sizeId = sizeId;
	}

	public String getSizeName() {
		return sizeName;
	}

	public void setSizeName(String sizeName) {
		this.sizeName = sizeName;
	}

	public String getItemCount() {
		return itemCount;
	}

	public void setItemCount(String itemCount) {
		this.itemCount = itemCount;
	}

	public String getItemPic() {
		return itemPic;
	}

	public void setItemPic(String itemPic) {
		this.itemPic = itemPic;
	}

	public String getItemTitle() {
		return itemTitle;
	}

	public void setItemTitle(String itemTitle) {
		this.itemTitle = itemTitle;
	}

	public String getColorId() {
		return colorId;
	}

	public void setColorId(String colorId) {
		this.colorId = colorId;
	}

	public String getColorName() {
		return colorName;
	}

	public void setColorName(String colorName) {
		this.colorName = colorName;
	}

	public String getItemPrice() {
		return itemPrice;
	}

	public void setItemPrice(String itemPrice) {
		this.itemPrice = itemPrice;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUserPic(String userPic) {
		this.userPic = userPic;
	}
}
