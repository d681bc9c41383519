package com.selmero.widget.emojicon.emoji;

import java.io.Serializable;

/**
 * One emoji of the emoji keyboard: the text it puts into the input.
 */
public class Emojicon implements Serializable {
	private static final long serialVersionUID = 1L;

	/** The emoji offered by the keyboard, in its order. */
	public static final Emojicon[] DATA = fromCodePoints(new int[] {
			0x1F604, 0x1F603, 0x1F600, 0x1F60A, 0x1F609, 0x1F60D, 0x1F618, 0x1F61A,
			0x1F61C, 0x1F61D, 0x1F633, 0x1F601, 0x1F614, 0x1F60C, 0x1F612, 0x1F61E,
			0x1F623, 0x1F622, 0x1F602, 0x1F62D, 0x1F62A, 0x1F625, 0x1F630, 0x1F605,
			0x1F613, 0x1F629, 0x1F62B, 0x1F628, 0x1F631, 0x1F620, 0x1F621, 0x1F624,
			0x1F44D, 0x1F44E, 0x1F44C, 0x1F44F, 0x1F64F, 0x1F4AA, 0x2764, 0x1F494 });

	private String emoji;

	private Emojicon(String emoji) {
		this.emoji = emoji;
	}

	private static Emojicon[] fromCodePoints(int[] codePoints) {
		Emojicon[] emojicons = new Emojicon[codePoints.length];
		for (int i = 0; i < codePoints.length; i++) {
			emojicons[i] = new Emojicon(new String(Character.toChars(codePoints[i])));
		}
		return emojicons;
	}

	public String getEmoji() {
		return emoji;
	}
}
