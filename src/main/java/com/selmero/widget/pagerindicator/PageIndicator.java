package com.selmero.widget.pagerindicator;

import android.support.v4.view.ViewPager;

/**
 * Shows which page of a ViewPager is current; it follows the pager once bound to it.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
	void setViewPager(ViewPager view);
}
