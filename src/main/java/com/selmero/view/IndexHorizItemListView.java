/*
 * Inflates index_horiz_item_list_view and adds it as the single child of this LinearLayout. The
 * inner layout is returned by getIndexHorizItemListLayout so callers can populate it.
 */
package com.selmero.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.selmero.tshirtdiy.R;

public class IndexHorizItemListView extends LinearLayout {
	private Context mContext;
	private LinearLayout indexHorizItemListLayout;
	
	public IndexHorizItemListView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		mContext = context;
		// A null parent drops the XML root's layout_ attributes; addView attaches it with default
		// params.
		indexHorizItemListLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.index_horiz_item_list_view, null);
		addView(indexHorizItemListLayout);
	}
	
	public LinearLayout getIndexHorizItemListLayout(){
		return indexHorizItemListLayout;
	}

}
