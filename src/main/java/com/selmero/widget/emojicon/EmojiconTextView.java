package com.selmero.widget.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView for texts that hold emoji, shown with the system's emoji font.
 */
public class EmojiconTextView extends TextView {

	public EmojiconTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
