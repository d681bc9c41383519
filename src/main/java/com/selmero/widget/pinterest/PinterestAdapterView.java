package com.selmero.widget.pinterest;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * ViewGroup whose rows come from an Adapter, with item clicks reported to an
 * OnItemClickListener that receives this view as the parent.
 */
public abstract class PinterestAdapterView<T extends Adapter> extends ViewGroup {

	/**
	 * Called when a row of the list has been clicked; position counts the header views too.
	 */
	public interface OnItemClickListener {
		void onItemClick(PinterestAdapterView<?> parent, View view, int position, long id);
	}

	private OnItemClickListener mOnItemClickListener;

	public PinterestAdapterView(Context context) {
		super(context);
	}

	public PinterestAdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinterestAdapterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public abstract T getAdapter();

	public abstract void setAdapter(T adapter);

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	/**
	 * Hands a click on the row at position to the listener; returns false when none is set.
	 */
	public boolean performItemClick(View view, int position, long id) {
		if (mOnItemClickListener != null) {
			playSoundEffect(SoundEffectConstants.CLICK);
			mOnItemClickListener.onItemClick(this, view, position, id);
			return true;
		}
		return false;
	}

	/**
	 * The adapter's item at position, or null when there is no adapter or no such row.
	 */
	public Object getItemAtPosition(int position) {
		T adapter = getAdapter();
		return (adapter == null || position < 0 || position >= adapter.getCount()) ? null : adapter.getItem(position);
	}
}
