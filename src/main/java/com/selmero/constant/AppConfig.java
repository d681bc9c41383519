package com.selmero.constant;

/**
 * App-wide settings.
 */
public class AppConfig {

	/** Titles of the sort tabs: 0 recommended, 1 activities, 2 new products. */
	public static final String[] ITEM_SEARCH_RESULT_SORT = { "推荐", "活动", "新品" };
}
