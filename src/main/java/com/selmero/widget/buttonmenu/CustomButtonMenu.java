/*
 * Holds the five bottom-menu buttons as public fields, each pairing a clickable view id with an
 * icon and a caption resource; getItems lists them in the order they are shown.
 */
package com.selmero.widget.buttonmenu;

import com.selmero.tshirtdiy.R;

/**
 * The five buttons of the app's bottom menu, in the order they are shown.
 */
public class CustomButtonMenu {
	public final ButtonMenuItem index = new ButtonMenuItem(R.id.menu_index_btn, R.drawable.menu_index_icon_s, R.string.menu_index);
	public final ButtonMenuItem market = new ButtonMenuItem(R.id.menu_market_btn, R.drawable.menu_market_icon, R.string.menu_market);
	public final ButtonMenuItem diy = new ButtonMenuItem(R.id.menu_diy_btn, R.drawable.menu_diy_icon, R.string.menu_diy);
	public final ButtonMenuItem community = new ButtonMenuItem(R.id.menu_community_btn, R.drawable.menu_comminity_icon, R.string.menu_community);
	public final ButtonMenuItem my = new ButtonMenuItem(R.id.menu_my_btn, R.drawable.menu_my_icon, R.string.menu_my);

	/**
	 * Returns a new array on each call, but the ButtonMenuItem objects in it are this instance's
	 * own fields.
	 */
	public ButtonMenuItem[] getItems() {
		return new ButtonMenuItem[] { index, market, diy, community, my };
	}
}
