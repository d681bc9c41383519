/*
 * Base holder pairing a row's view with its bound data object.
 */
package com.selmero.adapter;

import android.view.View;

import com.selmero.model.ItemDataObject;

public abstract class ViewHolder {
	protected View contentView;
	protected ItemDataObject bindedDo;
}
