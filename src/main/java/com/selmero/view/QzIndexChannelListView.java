/*
 * Inflates quanzi_channel_index_channel_list and adds it as the only child of this LinearLayout,
 * from either constructor. getIndexChannelListView returns that inner layout for callers to fill.
 */
package com.selmero.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.selmero.tshirtdiy.R;

public class QzIndexChannelListView extends LinearLayout {
	private Context mContext;
	private LinearLayout indexChannelListView;

	public QzIndexChannelListView(Context context) {
		super(context);
		initView(context);
	}
	
	public QzIndexChannelListView(Context context,AttributeSet attrs) {
		super(context,attrs);
		initView(context);
	}

	private void initView(Context context) {
		mContext = context;
		// With a null parent, the root's layout_ attributes in the XML are ignored and the child
		// gets this layout's default params.
		indexChannelListView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.quanzi_channel_index_channel_list, null);
		this.addView(indexChannelListView);
	}
	
	public LinearLayout getIndexChannelListView(){
		return indexChannelListView;
	}

}
