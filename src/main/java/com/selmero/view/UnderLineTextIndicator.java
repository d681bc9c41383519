package com.selmero.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmero.tshirtdiy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Row of tab titles; the selected one is coloured and underlined by a line a little wider than
 * its text. Each tab gets its own click listener.
 */
public class UnderLineTextIndicator extends LinearLayout {
	private int lineHeight = 2;
	private int titlePaddingBottomLine = 0;
	private int textSizeResourceId = 0;
	private final List<LinearLayout> tabs = new ArrayList<LinearLayout>();
	private final List<TextView> titleViews = new ArrayList<TextView>();
	private final List<View> lineViews = new ArrayList<View>();

	public UnderLineTextIndicator(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public void setLineHeight(int lineHeight) {
		this.lineHeight = lineHeight;
	}

	public void setTitlePaddingBottomLine(int titlePaddingBottomLine) {
		this.titlePaddingBottomLine = titlePaddingBottomLine;
	}

	public void setTextSizeResourceId(int textSizeResourceId) {
		this.textSizeResourceId = textSizeResourceId;
	}

	/**
	 * Builds one tab per title, each taking weight of the row's width; the underline is
	 * appendSizeResourceId wider than the title text.
	 */
	public void initView(Context context, String[] titles, int weight, int appendSizeResourceId) {
		removeAllViews();
		tabs.clear();
		titleViews.clear();
		lineViews.clear();
		int appendSize = getResources().getDimensionPixelSize(appendSizeResourceId);
		for (String title : titles) {
			LinearLayout tab = new LinearLayout(context);
			tab.setOrientation(VERTICAL);
			tab.setGravity(Gravity.CENTER_HORIZONTAL);
			TextView titleView = new TextView(context);
			titleView.setText(title);
			titleView.setGravity(Gravity.CENTER);
			if (textSizeResourceId != 0) {
				titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(textSizeResourceId));
			}
			tab.addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			View line = new View(context);
			line.setBackgroundColor(getResources().getColor(R.color.indicator_selected));
			LayoutParams lineParams = new LayoutParams((int) titleView.getPaint().measureText(title) + appendSize, lineHeight);
			lineParams.topMargin = titlePaddingBottomLine;
			tab.addView(line, lineParams);
			addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
			tabs.add(tab);
			titleViews.add(titleView);
			lineViews.add(line);
		}
		setSelected(0);
	}

	/**
	 * Marks the tab at index as the selected one.
	 */
	public void setSelected(int index) {
		for (int i = 0; i < tabs.size(); i++) {
			boolean selected = i == index;
			titleViews.get(i).setTextColor(getResources().getColor(selected ? R.color.indicator_selected : R.color.indicator_unselect));
			lineViews.get(i).setVisibility(selected ? VISIBLE : INVISIBLE);
		}
	}

	public void setOnClickListener(int index, OnClickListener listener) {
		tabs.get(index).setOnClickListener(listener);
	}
}
