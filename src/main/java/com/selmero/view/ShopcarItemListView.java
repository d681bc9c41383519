package com.selmero.view;

import android.content.Context;
import android.util.AttributeSet;

import com.selmero.widget.pinterest.MultiColumnListView;

/**
 * A MultiColumnListView subclass that adds no behaviour of its own. It forwards each of its three
 * constructors to the matching superclass constructor.
 */
public class ShopcarItemListView extends MultiColumnListView {

	private static final int DEFAULT_COLUMN_NUMBER = 2;

	public ShopcarItemListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ShopcarItemListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShopcarItemListView(Context context) {
		super(context);
	}

}
