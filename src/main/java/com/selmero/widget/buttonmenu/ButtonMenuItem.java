package com.selmero.widget.buttonmenu;

/**
 * One button of the bottom menu: the id of its clickable view, its icon and its caption.
 */
public class ButtonMenuItem {
	private final int clickableResId;
	private final int imageResId;
	private final int subjectResId;

	public ButtonMenuItem(int clickableResId, int imageResId, int subjectResId) {
		this.clickableResId = clickableResId;
		this.imageResId = imageResId;
		this.subjectResId = subjectResId;
	}

	public int getClickableResId() {
		return clickableResId;
	}

	public int getImageResId() {
		return imageResId;
	}

	public int getSubjectResId() {
		return subjectResId;
	}
}
