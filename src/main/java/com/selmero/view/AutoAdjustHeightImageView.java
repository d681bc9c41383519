/*
 * Takes the width it is offered and derives the height from the drawable's intrinsic aspect ratio,
 * falling back to normal ImageView measuring when either size or the width is not positive.
 */
package com.selmero.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView as wide as its layout gives it and as high as the picture's proportions ask.
 */
public class AutoAdjustHeightImageView extends ImageView {

	public AutoAdjustHeightImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable drawable = getDrawable();
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0 && width > 0) {
			// Integer division truncates: width 300 with a 400x300 drawable gives 300 * 300 / 400
			// = 225.
			setMeasuredDimension(width, width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
