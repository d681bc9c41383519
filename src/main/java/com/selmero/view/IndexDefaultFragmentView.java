/*
 * Builds three list headers at construction and keeps references so a screen can fill them later:
 * the banner holder, a vertical block of ad views two per horizontal row, and the horizontal item
 * strip. Getters hand out the banner's inner layout, the ad views in creation order, and the
 * strip.
 */
package com.selmero.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selmero.widget.pinterest.MultiColumnPullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Home list with three headers, in this order: the banner, eight ad slots (two per row, hidden
 * until an ad fills them) and the horizontal strip of items.
 */
public class IndexDefaultFragmentView extends MultiColumnPullToRefreshListView {
	/**
	 * Must stay even for every row to get two ads; an odd count would leave one ad alone in the
	 * last row.
	 */
	private static final int AD_COUNT = 8;

	private IndexAutoScrollView indexAutoScrollView;
	private List<IndexAdView> indexAdViewList;
	private IndexHorizItemListView indexHorizItemListView;

	public IndexDefaultFragmentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeaderViews(context);
	}

	private void initHeaderViews(Context context) {
		indexAutoScrollView = new IndexAutoScrollView(context);
		this.addHeaderView(indexAutoScrollView);

		LinearLayout adLayout = new LinearLayout(context);
		adLayout.setOrientation(LinearLayout.VERTICAL);
		indexAdViewList = new ArrayList<IndexAdView>();
		LinearLayout adRow = null;
		// Index i lands in row i / 2: i = 0 and 1 fill the first row, i = 6 and 7 the fourth.
		for (int i = 0; i < AD_COUNT; i++) {
			if (i % 2 == 0) {
				adRow = new LinearLayout(context);
				adRow.setOrientation(LinearLayout.HORIZONTAL);
				adLayout.addView(adRow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
			IndexAdView indexAdView = new IndexAdView(context);
			indexAdView.setScaleType(ImageView.ScaleType.FIT_XY);
			indexAdView.setAdjustViewBounds(true);
			indexAdView.setVisibility(View.GONE);
			// Width 0 with weight 1 splits a row evenly between its two ads; while one of them is
			// GONE, the other takes the whole row.
			adRow.addView(indexAdView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			indexAdViewList.add(indexAdView);
		}
		this.addHeaderView(adLayout);

		indexHorizItemListView = new IndexHorizItemListView(context);
		this.addHeaderView(indexHorizItemListView);
	}

	public LinearLayout getBannerView() {
		return indexAutoScrollView.getAutoScrollView();
	}

	public List<IndexAdView> getIndexAdViewList() {
		return indexAdViewList;
	}

	public View getIndexHorizItemListView() {
		return indexHorizItemListView;
	}
}
