package com.selmero.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * Finds a row's child views by id once and keeps them in the row's tag for the next bind.
 */
public class BaseViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
		SparseArray<View> views = (SparseArray<View>) view.getTag();
		if (views == null) {
			views = new SparseArray<View>();
			view.setTag(views);
		}
		View childView = views.get(id);
		if (childView == null) {
			childView = view.findViewById(id);
			views.put(id, childView);
		}
		return (T) childView;
	}
}
