/*
 * A multi-column pull-to-refresh list whose header is a QzChannelBaseInfoView. Both constructors
 * add it, and getChannelBaseInfoView hands the same instance to callers so they can fill in the
 * header.
 */
package com.selmero.view;

import android.content.Context;
import android.util.AttributeSet;

import com.selmero.widget.pinterest.MultiColumnPullToRefreshListView;

public class QzChannelPostListView extends MultiColumnPullToRefreshListView {
	
	private QzChannelBaseInfoView channelBaseInfoView;

	public QzChannelPostListView(Context context) {
		super(context);
		initChannelBaseInfoView(context);
	}

	public QzChannelPostListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initChannelBaseInfoView(context);
	}

	private void initChannelBaseInfoView(Context context) {
		channelBaseInfoView = new QzChannelBaseInfoView(context);
		this.addHeaderView(channelBaseInfoView);
	}

	public QzChannelBaseInfoView getChannelBaseInfoView() {
		return channelBaseInfoView;
	}
}
