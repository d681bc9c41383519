/*
 * Shows a source bitmap placed by a matrix and, when a mask bitmap is set, keeps only the parts
 * the mask covers, with the mask stretched over the whole view. One-finger drags translate the
 * matrix and two-finger pinches scale it about the image centre. The state field records the
 * gesture under way, and an outline is drawn until the finger lifts. Bitmaps given to the setters
 * are recycled when replaced.
 */
package com.selmero.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.selmero.tshirtdiy.R;

public class MaskView extends ImageView{
	/**
	 * View bounds, rebuilt on each measure; the mask is stretched into it and the outline drawn
	 * along it.
	 */
	Rect rect;
	Bitmap bmpSrc;
	Bitmap bmpMask;
	/**
	 * Last pointer position, so each move translates by the delta since the previous event.
	 */
	float x,y;
	float maskX,maskY;
	
	Matrix matrix;
	
	private final int STATU_TOUCH = 1;
	private final int STATU_MOVE = 2;
	private final int STATU_DEFAULT = 0;
	private final int STATU_SCALE = 3;
	int mStatu = STATU_DEFAULT;
	/**
	 * Finger distance at the previous pinch event; 0 makes the next pinch step start at scale 1.
	 */
	float baseValue = 0;
	
	/**
	 * DST_IN keeps the image already drawn only where the mask has alpha.
	 */
	private PorterDuffXfermode mDuffmode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public MaskView(Context context) {
		super(context);
		
		mPaint.setStrokeWidth(2);
		mPaint.setColor(getResources().getColor(R.color.blue1));
		mPaint.setStyle(Paint.Style.STROKE);
		
		matrix = new Matrix();
		matrix.postTranslate(0, 0);//先平移
	}
	public MaskView(Context context,AttributeSet attrs) {
		super(context,attrs);
		
		mPaint.setStrokeWidth(4);
		mPaint.setColor(getResources().getColor(R.color.blue1));
		mPaint.setStyle(Paint.Style.STROKE);
		
		matrix = new Matrix();
		matrix.postTranslate(0, 0);//先平移
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		rect =new Rect(0,0,getMeasuredWidth(),getMeasuredHeight());
		if (bmpSrc != null && matrix.isIdentity()) {
			Log.i("screen", getMeasuredWidth()+";"+getMeasuredHeight());
			// Integer centring offset: a 1080 by 1500 view and a 600 by 800 bitmap give 240 and
			// 350.
			int x = (getMeasuredWidth()-bmpSrc.getWidth())/2;
			int y = (getMeasuredHeight()-bmpSrc.getHeight())/2;
			// Centres the source bitmap once; a later measure keeps the user's drag and zoom.
			matrix.setTranslate(x, y);
		}
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bmpSrc != null) {
			// Offscreen layer so DST_IN clears only the image drawn here, not what the ImageView
			// drew beneath.
			final int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null,Canvas.MATRIX_SAVE_FLAG |Canvas.CLIP_SAVE_FLAG |Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |Canvas.FULL_COLOR_LAYER_SAVE_FLAG |Canvas.CLIP_TO_LAYER_SAVE_FLAG);
			canvas.drawBitmap(bmpSrc, matrix, mPaint);
			if (bmpMask != null) {
				mPaint.setXfermode(mDuffmode);
				canvas.drawBitmap(bmpMask, null, rect, mPaint);
				// Cleared because the same paint draws the outline afterwards.
				mPaint.setXfermode(null);
			}
			canvas.restoreToCount(saveCount);
			if (mStatu != STATU_DEFAULT) {
				canvas.drawRect(rect, mPaint);
			}
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean flag= false;
		if (bmpSrc != null) {
			if (event.getAction()==MotionEvent.ACTION_DOWN) {
				x = event.getX();
				y = event.getY();
				baseValue=0;
				mStatu = STATU_TOUCH;
				invalidate();
			}else if (event.getAction()==MotionEvent.ACTION_MOVE) {
				if (event.getPointerCount()==1) {//单指触摸滑动
					// Resets the anchor after a pinch so lifting one finger does not make the
					// image jump.
					if (mStatu == STATU_SCALE) {
						x = event.getX();
						y = event.getY();
					}
					mStatu = STATU_MOVE;
					float dx = event.getX()-x;
					float dy = event.getY()-y;
					matrix.postTranslate(dx,dy);
					invalidate();
					x = event.getX();
					y = event.getY();
				}else if (event.getPointerCount()==2) {//放大操作
					// Drops the old distance so the first step of a new pinch does not rescale.
					if (mStatu == STATU_MOVE) {
						baseValue = 0;
					}
					mStatu = STATU_SCALE;
					float dx = event.getX(0)-event.getX(1);
					float dy = event.getY(0)-event.getY(1);
					float value = (float) Math.sqrt(dx*dx+dy*dy);
					
					if (baseValue==0) {
						baseValue = value;
					}
					// Incremental factor: a distance growing from 200 to 220 gives 1.1, and 220
					// becomes the new base.
					float scale = value/baseValue;
					baseValue = value;
					// Scales about the image's current centre.
					float[] center = {bmpSrc.getWidth()/2f, bmpSrc.getHeight()/2f};
					matrix.mapPoints(center);
					matrix.postScale(scale, scale, center[0], center[1]);
				}
				invalidate();
			}else if (event.getAction()==MotionEvent.ACTION_UP) {
				// A tap without a move is a click (MaskActivity toggles its panels).
				if (mStatu == STATU_TOUCH)
					performClick();
				mStatu = STATU_DEFAULT;
				invalidate();
			}
			// Consumes the gesture only when an image is shown; otherwise events pass on.
			flag = true;
		}
		return flag;
	}
	/**
	 * The matrix is kept, and onMeasure centres only while it is identity, so a new image keeps
	 * the old placement.
	 */
	public void setSrcImg(Bitmap src) {
		if (bmpSrc!=null && !bmpSrc.isRecycled()) {
			bmpSrc.recycle();
		}
		bmpSrc = src;
		invalidate();
	}
	public void setMaskImg(Bitmap mask) {
		if (bmpMask!=null && !bmpMask.isRecycled()) {
			bmpMask.recycle();
		}
		bmpMask = mask;
		if (bmpMask != null) {
			maskX = (getWidth()-bmpMask.getWidth())/2;
			maskY = (getHeight()-bmpMask.getHeight())/2;
		}
		invalidate();
	}

}
