/*
 * Inflates the index_adup_view layout into an ImageView and keeps it in a field. It is not added
 * to this view, so callers get it from getIndexAdView and place it themselves.
 */
package com.selmero.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.selmero.tshirtdiy.R;

public class IndexAdView extends ImageView {
	private Context mContext;
	private ImageView indexAdView;
	
	public IndexAdView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		mContext = context;
		indexAdView = (ImageView) LayoutInflater.from(mContext).inflate(R.layout.index_adup_view, null);
	}
	
	public ImageView getIndexAdView(){
		return indexAdView;
	}

}
