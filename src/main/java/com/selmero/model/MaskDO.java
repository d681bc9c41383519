package com.selmero.model;

/**
 * A mask picture offered by the designer.
 */
public class MaskDO {

	private String title;
	private String picUrl;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
}
