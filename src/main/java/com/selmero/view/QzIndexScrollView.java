/*
 * A multi-column pull-to-refresh list that adds one QzIndexChannelListView as a header, from
 * either constructor. getIndexChannelListView returns that instance so callers can fill the
 * header.
 */
package com.selmero.view;

import android.content.Context;
import android.util.AttributeSet;

import com.selmero.widget.pinterest.MultiColumnPullToRefreshListView;

public class QzIndexScrollView  extends MultiColumnPullToRefreshListView{
	private QzIndexChannelListView indexChannelListView;
	
	public QzIndexScrollView(Context context) {
		super(context);
		initQzIndexChannelListView(context);
	}
	public QzIndexScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initQzIndexChannelListView(context);
	}


	private void initQzIndexChannelListView(Context context) {
		this.indexChannelListView = new QzIndexChannelListView(context);
		this.addHeaderView(indexChannelListView);
	}
	
	public QzIndexChannelListView getIndexChannelListView() {
		return indexChannelListView;
	}
	
}
