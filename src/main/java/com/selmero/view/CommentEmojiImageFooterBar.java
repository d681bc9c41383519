/*
 * A LinearLayout that can be handed to the emoji grid as its click listener and to the emoji panel
 * as its backspace listener. Both callbacks receive the event and take no action, so the bar shows
 * only whatever children are put into it.
 */
package com.selmero.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.selmero.widget.emojicon.EmojiconGridFragment;
import com.selmero.widget.emojicon.EmojiconsFragment;
import com.selmero.widget.emojicon.emoji.Emojicon;

public class CommentEmojiImageFooterBar extends LinearLayout implements
		EmojiconGridFragment.OnEmojiconClickedListener,EmojiconsFragment.OnEmojiconBackspaceClickedListener {
	

	public CommentEmojiImageFooterBar(Context context) {
		super(context);
	}
	public CommentEmojiImageFooterBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
	}
	@Override
	public void onEmojiconBackspaceClicked(View v) {
	}


}
