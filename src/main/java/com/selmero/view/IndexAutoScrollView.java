package com.selmero.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.selmero.tshirtdiy.R;

/**
 * List header holding the banner: an auto-scrolling pager with its page indicator. The banner
 * stays hidden until a screen has banners to show and makes it visible.
 */
public class IndexAutoScrollView extends LinearLayout {
	private LinearLayout autoScrollView;

	public IndexAutoScrollView(Context context) {
		super(context);
		autoScrollView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.index_auto_scroll_view, this, false);
		addView(autoScrollView);
	}

	public LinearLayout getAutoScrollView() {
		return autoScrollView;
	}
}
