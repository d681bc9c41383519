/*
 * Shows the item list from the fragment arguments exactly as UserItemTop20Fragment does, but reads
 * it from the MATERIAL_ITEM_TOP20_TAG key instead of the parent's key.
 */
package com.selmero.fragment;

import android.os.Bundle;

/**
 * 素材详情下方：使用该素材的作品，点击进入商品详情
 */
public class MaterialItemsTop20Fragment extends UserItemTop20Fragment {
	public static String MATERIAL_ITEM_TOP20_TAG = "materialItemTop20";

	public static MaterialItemsTop20Fragment newInstance(Bundle bundle) {
		MaterialItemsTop20Fragment newFragment = new MaterialItemsTop20Fragment();
		newFragment.setArguments(bundle);
		return newFragment;
	}

	@Override
	protected String getItemsTag() {
		return MATERIAL_ITEM_TOP20_TAG;
	}
}
