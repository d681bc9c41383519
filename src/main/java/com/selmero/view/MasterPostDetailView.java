/*
 * Inflates quanzi_channel_post_master_detail and adds it as the single child of this LinearLayout.
 * getMasterPostDetailView returns that inner layout so callers can bind the post's contents into
 * it.
 */
package com.selmero.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.selmero.tshirtdiy.R;

public class MasterPostDetailView extends LinearLayout {
	private Context mContext;
	private LinearLayout masterPostDetailView;
	
	public MasterPostDetailView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		mContext = context;
		masterPostDetailView= (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.quanzi_channel_post_master_detail, null);
		addView(masterPostDetailView);
	}
	
	public LinearLayout getMasterPostDetailView(){
		return masterPostDetailView;
	}

}
