/*
 * Makes two the waterfall list's fallback column count; a columnNumber attribute in the layout
 * still overrides it.
 */
package com.selmero.widget.pinterest;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Waterfall list with two columns unless the layout's columnNumber attribute says otherwise.
 */
public class MultiColumnListView extends PinterestListView {

	private static final int DEFAULT_COLUMN_NUMBER = 2;

	public MultiColumnListView(Context context) {
		super(context);
	}

	public MultiColumnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MultiColumnListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Runs from the base class constructor before this class's instance fields are set, so it
	 * returns a static constant.
	 */
	@Override
	protected int getDefaultColumnNumber() {
		return DEFAULT_COLUMN_NUMBER;
	}
}
