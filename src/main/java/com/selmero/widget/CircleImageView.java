/*
 * Clips the picture to a circle shrunk by the border width, then strokes a ring in the band left
 * over, so picture and ring do not overlap. The width and colour setters invalidate to redraw.
 */
package com.selmero.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.selmero.tshirtdiy.R;
import com.selmero.view.RoundImageView;

/**
 * Round picture inside a coloured ring of the given width.
 */
public class CircleImageView extends RoundImageView {
	private int borderWidth = 0;
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleImageView(Context context) {
		super(context);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(getResources().getColor(R.color.round_image_border));
	}

	public void setBorderWidth(int borderWidth) {
		this.borderWidth = borderWidth;
		invalidate();
	}

	public void setBorderColor(int borderColor) {
		borderPaint.setColor(borderColor);
		invalidate();
	}

	@Override
	protected void addClipShape(Path path, RectF bounds) {
		// For a 100x80 view with border 4: 80 / 2 - 4 = 36; Math.max keeps a border wider than
		// half the view from giving a negative radius.
		float radius = Math.min(bounds.width(), bounds.height()) / 2 - borderWidth;
		path.addCircle(bounds.centerX(), bounds.centerY(), Math.max(0, radius), Path.Direction.CW);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (borderWidth > 0) {
			borderPaint.setStrokeWidth(borderWidth);
			// A stroke is centred on its circle, so the radius is pulled in by half the width:
			// 100x80 with border 4 gives 40 - 2 = 38, a ring spanning 36 to 40.
			float radius = Math.min(getWidth(), getHeight()) / 2f - borderWidth / 2f;
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, borderPaint);
		}
	}
}
