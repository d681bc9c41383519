/*
 * Changes only the clip shape of RoundImageView: a rounded rectangle over the whole view with the
 * same radius on all four corners.
 */
package com.selmero.view;

import android.content.Context;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.selmero.tshirtdiy.R;

/**
 * ImageView whose picture has all four corners rounded.
 */
public class AllConnerRoundImageView extends RoundImageView {

	public AllConnerRoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void addClipShape(Path path, RectF bounds) {
		// Read in pixels from resources on every draw.
		float r = getResources().getDimension(R.dimen.round_corner_radius);
		path.addRoundRect(bounds, r, r, Path.Direction.CW);
	}
}
