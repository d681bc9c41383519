package com.selmero.model;

/**
 * A cell of the user centre grid: its code, text and image.
 */
public class UserCenterGridDO {

	private String code;
	private String text;
	private int image;

	public UserCenterGridDO(String code, String text, int image) {
		this.code = code;
		this.text = text;
		this.image = image;
	}

	public String getCode() {
		return code;
	}

	public String getText() {
		return text;
	}

	public int getImage() {
		return image;
	}
}
