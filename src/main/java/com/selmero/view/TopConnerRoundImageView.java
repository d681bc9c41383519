package com.selmero.view;

import android.content.Context;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.selmero.tshirtdiy.R;

/**
 * ImageView whose picture has its two top corners rounded (product pictures above their text).
 */
public class TopConnerRoundImageView extends RoundImageView {

	public TopConnerRoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void addClipShape(Path path, RectF bounds) {
		float r = getResources().getDimension(R.dimen.round_corner_radius);
		path.addRoundRect(bounds, new float[] { r, r, r, r, 0, 0, 0, 0 }, Path.Direction.CW);
	}
}
