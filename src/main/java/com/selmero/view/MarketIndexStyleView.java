/*
 * Inflates market_index_style_view and adds it as this LinearLayout's only child. The inner layout
 * is exposed through getMarketIndexStyleView for the market index lists to fill.
 */
package com.selmero.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.selmero.tshirtdiy.R;

public class MarketIndexStyleView extends LinearLayout {
	private Context mContext;
	private LinearLayout marketIndexStyleView;

	public MarketIndexStyleView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		mContext = context;
		marketIndexStyleView = (LinearLayout) LayoutInflater.from(mContext)
				.inflate(R.layout.market_index_style_view, null);
		addView(marketIndexStyleView);
	}

	public LinearLayout getMarketIndexStyleView() {
		return marketIndexStyleView;
	}

}
