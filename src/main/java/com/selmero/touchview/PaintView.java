package com.selmero.touchview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Doodle canvas: each finger stroke is drawn with the paint set when it began into a transparent
 * bitmap of the view's size. A paint with a CLEAR transfer mode erases. undo() takes the last
 * stroke away.
 */
public class PaintView extends View {

	private static class Stroke {
		final Path path = new Path();
		final Paint paint;

		Stroke(Paint paint) {
			this.paint = paint;
		}
	}

	private Paint mPaint;
	private final List<Stroke> mStrokes = new ArrayList<Stroke>();
	private Bitmap mBitmap;
	private Canvas mCanvas;

	public PaintView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(Color.BLACK);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(10);
	}

	/**
	 * The paint of the strokes drawn from now on; it is copied, so later changes to the given
	 * object need another call.
	 */
	public void setPaint(Paint paint) {
		mPaint = new Paint(paint);
	}

	/**
	 * The drawing alone, without the view's background: untouched pixels are transparent.
	 */
	public Bitmap getBitmap() {
		if (mBitmap == null) {
			createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()));
		}
		return mBitmap;
	}

	public void undo() {
		if (!mStrokes.isEmpty()) {
			mStrokes.remove(mStrokes.size() - 1);
			redraw();
		}
	}

	private void createBitmap(int width, int height) {
		mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mBitmap);
		redraw();
	}

	private void redraw() {
		if (mCanvas == null) {
			return;
		}
		mBitmap.eraseColor(Color.TRANSPARENT);
		for (Stroke stroke : mStrokes) {
			mCanvas.drawPath(stroke.path, stroke.paint);
		}
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w > 0 && h > 0) {
			createBitmap(w, h);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBitmap != null) {
			canvas.drawBitmap(mBitmap, 0, 0, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			Stroke stroke = new Stroke(mPaint);
			stroke.path.moveTo(x, y);
			stroke.path.lineTo(x, y);
			mStrokes.add(stroke);
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			if (!mStrokes.isEmpty()) {
				mStrokes.get(mStrokes.size() - 1).path.lineTo(x, y);
			}
			break;
		default:
			return true;
		}
		redraw();
		return true;
	}
}
