package com.selmero.model;

import com.selmero.widget.citylist.ContactItemInterface;

/**
 * A city of the city list: its Chinese name (nickName) and its pinyin (fullName), which is also its index key.
 */
public class CityItem implements ContactItemInterface {

	private String nickName;
	private String fullName;

	public CityItem(String nickName, String fullName) {
		this.nickName = nickName;
		this.fullName = fullName;
	}

	@Override
	public String getItemForIndex() {
		return fullName;
	}

	@Override
	public String getDisplayInfo() {
		return nickName;
	}

	public String getNickName() {
		return nickName;
	}

	public String getFullName() {
		return fullName;
	}
}
