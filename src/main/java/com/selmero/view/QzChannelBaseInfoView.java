/*
 * A LinearLayout that inflates quanzi_channel_list_item once from either constructor and holds it
 * as its only child, exposed through getChannelBaseInfoView.
 */
package com.selmero.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.selmero.tshirtdiy.R;

public class QzChannelBaseInfoView extends LinearLayout {
	private Context mContext;
	private LinearLayout channelBaseInfoView;

	public QzChannelBaseInfoView(Context context) {
		super(context);
		initView(context);
	}

	public QzChannelBaseInfoView(Context context,AttributeSet attrs) {
		super(context,attrs);
		initView(context);
	}

	
	private void initView(Context context) {
		mContext = context;
		// Passing this as parent with attachToRoot false lets the inflater apply the root's XML
		// layout attributes without attaching it; addView then attaches it once.
		channelBaseInfoView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.quanzi_channel_list_item, this, false);
		addView(channelBaseInfoView);
	}

	public LinearLayout getChannelBaseInfoView() {
		return channelBaseInfoView;
	}

}
