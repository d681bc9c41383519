/*
 * A multi-column pull-to-refresh list that puts a MasterPostDetailView above its rows as a header,
 * built the same way by both constructors.
 */
package com.selmero.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.selmero.widget.pinterest.MultiColumnPullToRefreshListView;

public class PostDetailReplyListView extends MultiColumnPullToRefreshListView {
	/**
	 * Holds the MasterPostDetailView wrapper itself, not the layout inflated inside it, so the
	 * getter returns the wrapper.
	 */
	private LinearLayout masterPostDetailView;

	public PostDetailReplyListView(Context context) {
		super(context);
		initMasterPostDetailView(context);
	}

	public PostDetailReplyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initMasterPostDetailView(context);
	}

	private void initMasterPostDetailView(Context context) {
		masterPostDetailView = new MasterPostDetailView(context);
		this.addHeaderView(masterPostDetailView);
	}

	public LinearLayout getMasterPostDetailView() {
		return masterPostDetailView;
	}
}
