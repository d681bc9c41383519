/*
 * A LinearLayout that inflates index_category_view, adds it as its only child and exposes that
 * child through getIndexCategoryView so callers can fill it.
 */
package com.selmero.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.selmero.tshirtdiy.R;

public class IndexCategoryView extends LinearLayout {
	private Context mContext;
	private LinearLayout indexCategoryView;
	
	public IndexCategoryView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		mContext = context;
		// With a null parent, the inflated root's own layout_ attributes are not applied, so
		// addView gives it this layout's default params.
		indexCategoryView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.index_category_view, null);
		addView(indexCategoryView);
	}
	
	public LinearLayout getIndexCategoryView(){
		return indexCategoryView;
	}

}
