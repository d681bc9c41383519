package com.selmero.widget.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText that takes emoji from the emoji keyboard (EmojiconsFragment.input/backspace).
 */
public class EmojiconEditText extends EditText {

	public EmojiconEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
