/*
 * Adds one banner header during construction and exposes the banner's inner layout so a screen can
 * fill and show it.
 */
package com.selmero.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.selmero.widget.pinterest.MultiColumnPullToRefreshListView;

/**
 * Circle index list with the banner as its header, present from construction.
 */
public class QuanziIndexFragemtView extends MultiColumnPullToRefreshListView {
	private IndexAutoScrollView indexAutoScrollView;

	public QuanziIndexFragemtView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAutoScrollView(context);
	}

	private void initAutoScrollView(Context context) {
		indexAutoScrollView = new IndexAutoScrollView(context);
		this.addHeaderView(indexAutoScrollView);
	}

	/**
	 * Returns the inner layout from IndexAutoScrollView, not the header view itself.
	 */
	public LinearLayout getBannerView() {
		return indexAutoScrollView.getAutoScrollView();
	}
}
