/*
 * A view that composes stacked bitmap layers over an optional background inside a print area, and
 * lets the user drag, rotate, scale and delete them by touch. measureSize fits a fixed 2500x3500
 * design space into the view and derives the on-screen print rectangle ediRect, which clipping,
 * drag limits, layer placement, zoom and export all read. Each touch first picks a status through
 * JudgeStatus, and later moves in that gesture change the selected layer's offset, degree or scale
 * before redrawing. zoom and setOffset rebuild ediRect and move every layer with it, while
 * getStandMImages and getImgsJson report the layers. ediRect is null until the first measure, so
 * addMImage, zoom and the export methods need a measured view.
 */
package com.selmero.touchview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.selmero.tshirtdiy.R;
import com.selmero.utils.ImgUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SingleTouchView extends View {

	public final static int STATUS_INIT = 0x0; // 初始状态
	public final static int STATUS_DRAG = 0x1; // 拖动状态
	public final static int STATUS_ROTATE_ZOOM = 0x2; // 放大、旋转状态
	public final static int STATUS_DELETE = 0x3; // 删除选定的图片
	public final static int STATUS_ROTATE_ZOOM_POINTS = 0x4; // 用于屏幕触摸倍放大、旋转状态的状态

	public final static int LEFT_TOP = 0x0;
	public final static int RIGHT_TOP = 0x1;
	public final static int RIGHT_BOTTOM = 0x2;
	public final static int LEFT_BOTTOM = 0x3;

	public final static int DESIGN_WID = 2500;
	public final static int DESIGN_HEI = 3500;
	/**
	 * The print area in design units: 1800x2500 inside the 2500x3500 design canvas, mapped to
	 * screen pixels in measureSize.
	 */
	public final static RectF DESIGN_RECT = new RectF(350, 700, 2150, 3200);

	public static final float DEFAULT_DEGREE = 0;
	public static final float DEFAULT_SCALE = 1;
	public static final float MAX_SCALE = 4;
	public static final float MIN_SCALE = 0.3f;
	public static final boolean DEFAULT_EDITABLE = true;
	public static final int DEFAULT_FRAME_COLOR = 0xFFFFFFFF;
	// 边框宽度
	public static final int DEFAULT_FRAME_WIDTH = 1;
	// 控制器位置，默认是右上方
	public static final int DEFAULT_CONTROL_LOCATION = RIGHT_TOP;
	public static final int DEFAULT_FRAME_PADDING = 64;

	public final static int DEFAULT_OTHER_DRAWABLE_WIDTH = 50;
	public final static int DEFAULT_OTHER_DRAWABLE_HEIGHT = 50;

	private Drawable controlDrawable;
	private Drawable deleteDrawable;

	private int mDrawableWidth;

	private int mDrawableHeight;

	private int frameColor;

	private int frameWidth;

	private Point mControlPoint = new Point();

	private Path mPath = new Path();

	private PointF mCurMovePointF = new PointF();
	private PointF mPreMovePointF = new PointF();
	private PointF mCenterPoint = new PointF();

	/**
	 * The layer that gets the frame and handles and that gestures change; null when nothing is
	 * selected.
	 */
	private MImage seletedImage = null;
	private Paint mPaint;

	private DisplayMetrics metrics;

	// 操作状态
	private int mStatus = STATUS_INIT;

	// 图层列表，下标0为最上层
	private ArrayList<MImage> mImages = new ArrayList<MImage>();

	public SingleTouchView(Context context) {
		this(context, null);
	}

	public SingleTouchView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SingleTouchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		obtainStyledAttributes(attrs);
		init();
	}

	private void obtainStyledAttributes(AttributeSet attrs) {
		metrics = getContext().getResources().getDisplayMetrics();
		// Default frame width in pixels (1dp), used unless the XML sets frame_width.
		frameWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_FRAME_WIDTH, metrics);

		TypedArray mTypedArray = getContext().obtainStyledAttributes(attrs, R.styleable.SingleTouchView);

		mTypedArray.getDrawable(R.styleable.SingleTouchView_bg_drawable);

		frameWidth = mTypedArray.getDimensionPixelSize(R.styleable.SingleTouchView_frame_width, frameWidth);
		frameColor = mTypedArray.getColor(R.styleable.SingleTouchView_frame_color, DEFAULT_FRAME_COLOR);
		controlDrawable = mTypedArray.getDrawable(R.styleable.SingleTouchView_controller_drawable);
		deleteDrawable = mTypedArray.getDrawable(R.styleable.SingleTouchView_delete_drawable);
		mTypedArray.recycle();
	}

	private void init() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(frameColor);
		mPaint.setStrokeWidth(frameWidth);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setTextSize(40);
		if (controlDrawable == null) {
			controlDrawable = getContext().getResources().getDrawable(R.drawable.st_rotate_icon);
		}
		if (deleteDrawable == null) {
			deleteDrawable = getContext().getResources().getDrawable(R.drawable.st_delete_icon);
		}
		// Both handles are sized and hit-tested with the control drawable's intrinsic size,
		// including the delete icon.
		mDrawableWidth = controlDrawable.getIntrinsicWidth();
		mDrawableHeight = controlDrawable.getIntrinsicHeight();

		helpInfoPaint = new Paint();
		helpInfoPaint.setAntiAlias(true);
		helpInfoPaint.setColor(getResources().getColor(R.color.blue1));
		helpInfoPaint.setStrokeWidth(2);
		helpInfoPaint.setStyle(Paint.Style.STROKE);
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
		helpInfoPaint.setTextSize(size);
		helpInfoPaint.setShadowLayer(4, 0, 0, getResources().getColor(R.color.blue1));

		cutPath = new Path();

		int count = mImages.size();
		for (int i = 0; i < count; i++) {
			MImage img = mImages.get(i);
			img.computeRect();
			img.updateMatrix();
		}

		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureSize(getMeasuredWidth(), getMeasuredHeight());
	}

	/**
	 * 入参宽、高等于获取到的屏幕高宽
	 */
	void measureSize(int screenW, int screenH) {
		// Fits the design canvas inside the view minus padding, keeping its aspect. For a
		// 1080x1920 view with padding 50: available 980x1820, scaleX 0.392 and scaleY 0.52, so
		// scale 0.392, offsetX 0 and offsetY (1820-1372)/2 = 224. ediRect is then 350..2150 by
		// 700..3200 times 0.392, shifted by 50+0 and 50+224, giving left 187.2, top 548.4, right
		// 892.8, bottom 1528.4.
		int availableWidth = screenW - padding * 2;
		int availableHeight = screenH - padding * 2;

		float scaleX = (float) availableWidth / DESIGN_WID;
		float scaleY = (float) availableHeight / DESIGN_HEI;

		scale = Math.min(scaleX, scaleY);
		offsetX = (int) ((availableWidth - scale * DESIGN_WID) / 2);
		offsetY = (int) ((availableHeight - scale * DESIGN_HEI) / 2);

		ediRect = new RectF(DESIGN_RECT);
		ediRect.left *= scale;
		ediRect.right *= scale;
		ediRect.top *= scale;
		ediRect.bottom *= scale;
		ediRect.offset(padding, padding);
		ediRect.offset(offsetX, offsetY);
		// offsetLeft and offsetTop are in design units, so they are scaled like the rectangle
		// itself.
		ediRect.offset(offsetLeft * scale, offsetTop * scale);

		helpPath = calculateHelpPath(ediRect);

		StringBuffer buf = new StringBuffer();
		buf.append("screenSize:" + availableWidth).append(",").append(availableHeight).append("\n")
				.append("designSize:" + DESIGN_WID).append(",").append(DESIGN_HEI).append("\n")
				.append("designRect" + DESIGN_RECT.left).append(",").append(DESIGN_RECT.top).append(",")
				.append(DESIGN_RECT.width()).append(",").append(DESIGN_RECT.height()).append("\n").append("areaRect:")
				.append(ediRect.left).append(",").append(ediRect.top).append(",").append(ediRect.width()).append(",")
				.append(ediRect.height()).append("\n").append("scale:" + scale).append("\n")
				.append("offsetX:" + offsetX).append("\n").append("offsetY:" + offsetY).append("\n")
				.append("offsetTop:" + offsetTop).append("----->scaleTo:" + offsetTop * scale).append("\n")
				.append("padding:" + padding).append("\n");
		Log.i("measure", buf.toString());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Background first, then layers, so layers always cover it; the background is not clipped
		// to the print area.
		if (mBGImage != null) {
			canvas.drawBitmap(mBGImage, bgMatrix, null);
		}

		canvas.save();
		cutPath.reset();
		cutPath.addRect(new RectF(ediRect), Path.Direction.CCW);
		// Layers are clipped to ediRect, so any part dragged or scaled past the print area is
		// hidden.
		canvas.clipPath(cutPath);

		int count = mImages.size();
		// Drawn from the end of the list to index 0, so index 0 is painted last and appears on
		// top.
		for (int i = (count - 1); i >= 0; i--) {
			MImage img = mImages.get(i);
			canvas.drawBitmap(img.mBitmap, img.matrix, mPaint);
		}
		canvas.restore();

		if (seletedImage != null) {
			// 绘制带外包的边框
			Point mLTPoint = seletedImage.mLTPoint;
			Point mRTPoint = seletedImage.mRTPoint;
			Point mRBPoint = seletedImage.mRBPoint;
			Point mLBPoint = seletedImage.mLBPoint;
			mPath.reset();
			mPath.moveTo(mLTPoint.x, mLTPoint.y);
			mPath.lineTo(mRTPoint.x, mRTPoint.y);
			mPath.lineTo(mRBPoint.x, mRBPoint.y);
			mPath.lineTo(mLBPoint.x, mLBPoint.y);
			mPath.lineTo(mLTPoint.x, mLTPoint.y);
			// Going on to the top-right corner a second time makes the stroke join at the first
			// corner instead of leaving an open end.
			mPath.lineTo(mRTPoint.x, mRTPoint.y);
			canvas.drawPath(mPath, mPaint);

			// The rotate/zoom handle sits on the top-right corner and the delete handle on the
			// bottom-left; JudgeStatus hit-tests these same two corners.
			mControlPoint = seletedImage.mRTPoint;
			controlDrawable.setBounds(mControlPoint.x - mDrawableWidth / 2, mControlPoint.y - mDrawableHeight / 2,
					mControlPoint.x + mDrawableWidth / 2, mControlPoint.y + mDrawableHeight / 2);
			controlDrawable.draw(canvas);

			mControlPoint = seletedImage.mLBPoint;
			deleteDrawable.setBounds(mControlPoint.x - mDrawableWidth / 2, mControlPoint.y - mDrawableHeight / 2,
					mControlPoint.x + mDrawableWidth / 2, mControlPoint.y + mDrawableHeight / 2);
			deleteDrawable.draw(canvas);
		}

		if (isShowHelpInfo) {
			canvas.drawPath(helpPath, helpInfoPaint);
		}

		// The thirds grid is also shown during any active gesture, even when help display is off.
		if (mStatus != STATUS_INIT) {
			canvas.drawPath(helpPath, helpInfoPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mPreMovePointF.set(event.getX(), event.getY());
			// JudgeStatus may also change which layer is selected and reorder mImages before the
			// gesture starts.
			mStatus = JudgeStatus(event.getX(), event.getY());
			if (mStatus == STATUS_ROTATE_ZOOM) {
				// The center is fixed at touch-down so the whole rotate/zoom drag turns around one
				// point.
				mCenterPoint.set(seletedImage.getCenterPoint());
			}
			if (mModifyListener != null) {
				mModifyListener.onModify(this);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			mCurMovePointF.set(event.getX(), event.getY());
			if (seletedImage == null) {
				break;
			}
			if (mStatus == STATUS_ROTATE_ZOOM) {
				// Scale is absolute: finger distance from the center divided by the bitmap's
				// half-diagonal. For a 200x150 bitmap the half-diagonal is sqrt(100²+75²) = 125,
				// so a finger 250px from the center gives scale 2.
				int halfBitmapWidth = seletedImage.mBitmap.getWidth() / 2;
				int halfBitmapHeight = seletedImage.mBitmap.getHeight() / 2;
				float bitmapToCenterDistance = (float) Math
						.sqrt(halfBitmapWidth * halfBitmapWidth + halfBitmapHeight * halfBitmapHeight);
				float scale = distance4PointF(mCenterPoint, mCurMovePointF) / bitmapToCenterDistance;

				// 用余弦定理求出两次触摸点相对中心的夹角，再用叉积的符号判断旋转方向

				double radius = distance4PointF(mCenterPoint, mPreMovePointF);
				double chord = distance4PointF(mPreMovePointF, mCurMovePointF);
				double curRadius = distance4PointF(mCenterPoint, mCurMovePointF);

				double cosAngle = (radius * radius + curRadius * curRadius - chord * chord) / (2 * radius * curRadius);
				// Rounding can push the cosine just above 1, where acos returns NaN; capping it
				// keeps the angle at 0.
				if (cosAngle >= 1.0f)
					cosAngle = 1.0f;
				float newDegree = (float) radianToDegree(Math.acos(cosAngle));

				PointF centerToProMove = new PointF(mPreMovePointF.x - mCenterPoint.x, mPreMovePointF.y
						- mCenterPoint.y);
				PointF centerToCurMove = new PointF(mCurMovePointF.x - mCenterPoint.x, mCurMovePointF.y
						- mCenterPoint.y);
				// The cross product's sign tells which side of the previous touch the new one lies
				// on, so the angle follows the drag direction.
				if ((centerToProMove.x * centerToCurMove.y - centerToProMove.y * centerToCurMove.x) < 0) {
					newDegree = -newDegree;
				}

				seletedImage.mDegree += newDegree;
				seletedImage.mScale = scale;
				seletedImage.computeRect();
				seletedImage.updateMatrix();
				invalidate();
				isModify = true;
			} else if (mStatus == STATUS_ROTATE_ZOOM_POINTS) {

				float newRotation = rotation(event);
				// Both rotation and scale are incremental: the change since the last move is
				// applied, then the baselines are reset below. With oldDist 200, newDist 220 and
				// mScale 1.5, the new scale is 1.1 x 1.5 = 1.65.
				float rotation = newRotation - oldRotation;

				float newDist = spacing(event);
				float scale = newDist / oldDist;
				scale *= seletedImage.mScale; // 缩放比例

				seletedImage.mDegree += rotation;
				seletedImage.mScale = scale;
				seletedImage.computeRect();
				seletedImage.updateMatrix();
				invalidate();
				isModify = true;
				oldRotation = newRotation;
				oldDist = newDist;
			} else if (mStatus == STATUS_DRAG) {
				// offsetX/offsetY are the top-left of the unscaled bitmap, with its center at
				// offset plus half the bitmap size, as addMImage sets them.
				float newX = seletedImage.offsetX + mCurMovePointF.x - mPreMovePointF.x;
				float newY = seletedImage.offsetY + mCurMovePointF.y - mPreMovePointF.y;
				int halfW = seletedImage.mBitmap.getWidth() / 2;
				int halfH = seletedImage.mBitmap.getHeight() / 2;

				// Limits keep the bitmap center inside ediRect: offsetX + halfW must lie in [left,
				// right]. With ediRect.left 187 and halfW 100, offsetX cannot go below 87.
				int l = (int) (ediRect.left - halfW);
				int r = (int) (ediRect.right - halfW);
				int t = (int) (ediRect.top - halfH);
				int b = (int) (ediRect.bottom - halfH);

				// 偏移量区域约束
				if (newX < l)
					newX = l;
				if (newX > r)
					newX = r;
				if (newY < t)
					newY = t;
				if (newY > b)
					newY = b;

				seletedImage.offsetX = newX;
				seletedImage.offsetY = newY;
				seletedImage.computeRect();
				seletedImage.updateMatrix();
				invalidate();
				isModify = true;
			}
			// Updated on every move so drag and rotation use the step since the last event, not
			// since touch-down.
			mPreMovePointF.set(mCurMovePointF);
			break;
		case MotionEvent.ACTION_UP:
			// A delete needs both touch-down and touch-up on the delete handle, and then a
			// confirmation before deleteCurrentLevel runs.
			if (mStatus == STATUS_DELETE) {
				int statu = JudgeStatus(event.getX(), event.getY());
				if (statu == STATUS_DELETE) {
					new AlertDialog.Builder(getContext()).setTitle("提示").setMessage("是否删除当前元素?").setNegativeButton("取消", null)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									deleteCurrentLevel();
								}
							}).create().show();
				}
			}
			mStatus = STATUS_INIT;
			invalidate();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting either finger of a pinch ends the gesture; the finger still down does
			// nothing until a new touch-down.
			mStatus = STATUS_INIT;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event); // 计算两点之间的距离
			oldRotation = rotation(event);
			// Entered even with no selected layer; the move branch returns early in that case.
			mStatus = STATUS_ROTATE_ZOOM_POINTS;
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		}
		return true;
	}

	// 拿到最大值
	public int getMaxValue(Integer... array) {
		// Arrays.asList is backed by the argument array, so sorting reorders the caller's array;
		// an empty array throws on get.
		List<Integer> list = Arrays.asList(array);
		Collections.sort(list);
		return list.get(list.size() - 1);
	}

	// 拿到最小值
	public int getMinValue(Integer... array) {
		List<Integer> list = Arrays.asList(array);
		Collections.sort(list);
		return list.get(0);
	}

	/**
	 * Checks in priority order: rotate handle, delete handle, inside the selected layer, then any
	 * other layer. The hit radius is half the smaller handle dimension, so a 48x48 icon gives
	 * 24px.
	 */
	private int JudgeStatus(float x, float y) {
		PointF touchPoint = new PointF(x, y);

		if (seletedImage != null) {
			PointF edtPointf = new PointF(seletedImage.mRTPoint);
			PointF deletePointf = new PointF(seletedImage.mLBPoint);

			float distanceToControl = distance4PointF(touchPoint, edtPointf);
			float distanceToDelete = distance4PointF(touchPoint, deletePointf);
			if (distanceToControl < Math.min(mDrawableWidth / 2, mDrawableHeight / 2)) {
				return STATUS_ROTATE_ZOOM;
			} else if (distanceToDelete < Math.min(mDrawableWidth / 2, mDrawableHeight / 2)) {
				return STATUS_DELETE;
			} else if (seletedImage.isPointInnert(new Point((int) x, (int) y))) {
				return STATUS_DRAG;
			}
		}

		int count = mImages.size();
		int result = STATUS_INIT;
		// Searches from the top layer down, takes the first one under the touch, and moves it to
		// index 0 so it becomes the top layer.
		for (int i = 0; i < count; i++) {
			MImage img = mImages.get(i);
			if (img != seletedImage && img.isPointInnert(new Point((int) x, (int) y))) {
				seletedImage = img;
				mImages.remove(seletedImage);
				mImages.add(0, seletedImage);
				result = STATUS_DRAG;
				break;
			}
		}
		// A touch that hits no handle and no layer clears the selection.
		if (result == STATUS_INIT && seletedImage != null) {
			seletedImage = null;
			invalidate();
		}

		return result;
	}

	public void setControlDrawable(Drawable drawable) {
		this.controlDrawable = drawable;
		mDrawableWidth = drawable.getIntrinsicWidth();
		mDrawableHeight = drawable.getIntrinsicHeight();
	}

	public int getFrameColor() {
		return frameColor;
	}

	public void setFrameColor(int frameColor) {
		if (this.frameColor != frameColor) {
			this.frameColor = frameColor;
			mPaint.setColor(frameColor);
			invalidate();
		}
	}

	public int getFrameWidth() {
		return frameWidth;
	}

	public void setFrameWidth(int frameWidth) {
		if (this.frameWidth != frameWidth) {
			// The argument is taken in dp and stored in pixels.
			this.frameWidth = (int) TypedValue
					.applyDimension(TypedValue.COMPLEX_UNIT_DIP, frameWidth, metrics);
			mPaint.setStrokeWidth(this.frameWidth);
			invalidate();
		}
	}

	/**
	 * 计算PointF之间的距离
	 */
	private float distance4PointF(PointF pf1, PointF pf2) {
		float disX = pf2.x - pf1.x;
		float disY = pf2.y - pf1.y;
		return (float) Math.sqrt(disX * disX + disY * disY);
	}

	/**
	 * 根据弧度求角度
	 */
	public static double radianToDegree(double radian) {
		return 180 * radian / Math.PI;
	}

	public void addMImage(MImage img) {
		int w = img.mBitmap.getWidth();
		int h = img.mBitmap.getHeight();
		// New layers start centered in the print area.
		img.offsetX = ediRect.centerX() - w / 2;
		img.offsetY = ediRect.centerY() - h / 2;

		// Bitmaps bigger than two thirds of the print area are shrunk to fit while keeping their
		// aspect. With ediRect 705x980 the limit is 470x653; a 1000x500 bitmap gets min(0.47,
		// 1.306) = 0.47.
		int wid = (int) ediRect.width() * 2 / 3;
		int hei = (int) ediRect.height() * 2 / 3;
		if (w > wid || h > hei) {
			float scalex = (float) wid / w;
			float scaley = (float) hei / h;
			img.mScale = Math.min(scalex, scaley);
		}

		img.computeRect();
		img.updateMatrix();
		// Inserted at index 0, so the new layer is drawn on top.
		mImages.add(0, img);
		invalidate();

		isModify = true;
	}

	public int getMImagesCount() {
		return mImages == null ? 0 : mImages.size();
	}

	/**
	 * 
	 * @param zoom
	 *            整个view被缩放的缩放系数
	 */
	public void setBGImage(Bitmap map, float zoom) {
		mBGImage = map;
		// Overwrites the shared offsetX/offsetY also set by measureSize; getResultBitmap crops
		// with whatever values were written last.
		offsetX = (getWidth() - mBGImage.getWidth()) / 2;
		offsetY = (getHeight() - mBGImage.getHeight()) / 2;
		bgMatrix.setTranslate(offsetX, offsetY);
		// Scales around the view center by the fit scale, the current zoom and the caller's
		// factor.
		bgMatrix.postScale(scale * this.zoom * zoom, scale * this.zoom * zoom, getWidth() / 2, getHeight() / 2);
		invalidate();
		isModify = true;
	}

	public void updateBGImageScale(float zoom) {
		if (mBGImage != null) {
			offsetX = (getWidth() - mBGImage.getWidth()) / 2;
			offsetY = (getHeight() - mBGImage.getHeight()) / 2;
			bgMatrix.setTranslate(offsetX, offsetY);
			bgMatrix.postScale(scale * this.zoom * zoom, scale * this.zoom * zoom, getWidth() / 2, getHeight() / 2);
			invalidate();
		}
	}

	public Bitmap getBGImage() {
		return mBGImage;
	}

	public List<MImage> getStandMImages() {
		// Converts layers from screen to design units. With ediRect 705.6 wide, zoom is
		// 1800/705.6, about 2.55.
		float zoom = DESIGN_RECT.width() / ediRect.width();
		List<MImage> list = new ArrayList<MImage>();
		for (MImage img : mImages) {
			MImage im = new MImage(img.mBitmap, img.imgName);
			im.mDegree = img.mDegree;
			im.mScale = img.mScale * zoom;
			im.offsetX = img.offsetX - ediRect.left;
			im.offsetY = img.offsetY - ediRect.top;
			// Maps the bitmap center: (offset - edge + w/2) x zoom - w/2 simplifies to this
			// expression, so the center keeps its place relative to the print area.
			im.offsetX = im.offsetX * zoom + im.mBitmap.getWidth() * (zoom - 1) * 0.5f;
			im.offsetY = im.offsetY * zoom + im.mBitmap.getHeight() * (zoom - 1) * 0.5f;
			list.add(im);
		}

		return list;
	}

	public RectF getEditRect() {
		return ediRect;
	}

	public Bitmap getResultBitmap() {
		setDrawingCacheEnabled(true);
		getDrawingCache();
		// Crops the drawing cache by offsetX/offsetY on each side, trimming equal margins around
		// the center.
		Bitmap bitmap = Bitmap.createBitmap(getDrawingCache(), offsetX, offsetY, getWidth() - offsetX * 2, getHeight()
				- offsetY * 2);
		return bitmap;
	}

	public boolean deleteCurrentLevel() {
		boolean result = true;
		if (seletedImage != null) {
			if (mModifyListener != null) {
				// onDelete is sent before removal so the listener can still read the selected
				// image; onModify follows afterwards.
				mModifyListener.onDelete(this);
			}

			mImages.remove(seletedImage);
			// The bitmap is recycled here, so callers must not reuse a deleted layer's bitmap.
			if (!seletedImage.mBitmap.isRecycled()) {
				seletedImage.mBitmap.recycle();
				seletedImage.mBitmap = null;
				System.gc();
			}
			seletedImage = null;
			invalidate();
			isModify = true;
			if (mModifyListener != null) {
				mModifyListener.onModify(this);
			}
		} else {
			result = false;
		}
		return result;
	}

	public void reset() {
		seletedImage = null;
		// Recycles every layer bitmap and clears the modified flag without notifying the listener.
		for (MImage img : mImages) {
			if (!img.mBitmap.isRecycled()) {
				img.mBitmap.recycle();
			}
		}
		mImages.clear();
		invalidate();
		isModify = false;
	}

	public JSONArray getImgsJson() {
		JSONArray ja = new JSONArray();
		int count = mImages.size();
		for (int i = 0; i < count; i++) {
			MImage img = mImages.get(i);
			try {
				JSONObject jo = new JSONObject();
				jo.put("img", img.imgName);
				jo.put("x", img.offsetX);
				jo.put("y", img.offsetY);
				jo.put("degree", img.mDegree);
				// Scale is divided by the current zoom so the stored value does not depend on how
				// far the view is zoomed; x and y stay in screen pixels.
				jo.put("scale", img.mScale / zoom);
				ja.put(jo);
			} catch (Exception e) {
			}
		}
		return ja;
	}

	void saveResultAsync(final File file) {
		if (file.exists()) {
			file.delete();
		}

		new Thread(new Runnable() {

			@Override
			public void run() {
				// Reads the drawing cache that getResultBitmap enables and turns it off when done;
				// mBGImage must be set, because its size fixes the saved image's size.
				Bitmap bitmap = Bitmap.createBitmap(getDrawingCache(), offsetX, offsetY, getWidth() - offsetX * 2,
						getHeight() - offsetY * 2);
				Bitmap scaleBitmap = Bitmap.createScaledBitmap(bitmap, mBGImage.getWidth(), mBGImage.getHeight(), false);
				ImgUtils.saveBitmapToFile(scaleBitmap, file);
				bitmap.recycle();
				scaleBitmap.recycle();
				setDrawingCacheEnabled(false);
			}
		}).start();
	}

	public boolean isModify() {
		return isModify;
	}

	public void setModify(boolean ismodify) {
		this.isModify = ismodify;
	}

	public boolean isSetBG() {
		return mBGImage != null;
	}

	public float computeScale() {
		return 1;
	}

	public void zoom(float zoom) {
		final float TMP_ZOOM = zoom;
		// The argument is an absolute zoom level; dividing by the current one gives the step to
		// apply. Going from 1 to 2 gives a step of 2, and a 705.6-wide ediRect grows by 352.8 on
		// each side around its center.
		zoom = zoom / this.zoom;
		bgMatrix.postScale(zoom, zoom, getWidth() / 2, getHeight() / 2);

		float ox = ediRect.left;
		float oy = ediRect.top;

		float offsetWid = ediRect.width() * (zoom - 1) / 2;
		float offsetHei = ediRect.height() * (zoom - 1) / 2;
		ediRect.left -= offsetWid;
		ediRect.right += offsetWid;
		ediRect.top -= offsetHei;
		ediRect.bottom += offsetHei;
		Log.i("zoom", ediRect.toString());

		for (MImage img : mImages) {
			// Each layer's center is moved by the same step around the old top-left corner, then
			// placed relative to the new one, so layers stay put within the print area.
			float x = (img.offsetX - ox) * zoom + img.mBitmap.getWidth() * (zoom - 1) * 0.5f;
			float y = (img.offsetY - oy) * zoom + img.mBitmap.getHeight() * (zoom - 1) * 0.5f;
			img.offsetX = ediRect.left + x;
			img.offsetY = ediRect.top + y;
			img.mScale *= zoom;
			img.computeRect();
			img.updateMatrix();
		}
		this.zoom = TMP_ZOOM;
		// The grid is rebuilt because ediRect changed size.
		helpPath = calculateHelpPath(ediRect);

		invalidate();
	}

	public void setOnModifyListener(IModify modify) {
		mModifyListener = modify;
	}

	IModify mModifyListener;

	public static interface IModify {
		public void onModify(SingleTouchView view);

		public void onDelete(SingleTouchView view);
	}

	public boolean isSelectedImg() {
		return seletedImage != null;
	}

	public MImage getSelectedImage() {
		return seletedImage;
	}

	public void setSelectedImgNull() {
		seletedImage = null;
		invalidate();
	}

	public void setIsShowHelp(boolean show) {
		isShowHelpInfo = show;
		invalidate();
	}

	public void setOffset(int offsetTop, int offsetLeft) {
		Log.e("offset", "offset:" + offsetTop + ";" + offsetLeft);
		// The print area is rebuilt at zoom 1, so layers and background go back to 1 first and
		// return to the current zoom with it.
		float z = zoom;
		if (z != 1.0f)
			zoom(1.0f);
		this.offsetLeft = offsetLeft;
		this.offsetTop = offsetTop;
		// Rebuilds ediRect from the view size with the new design-unit offsets.
		measureSize(getWidth(), getHeight());
		if (z != 1.0f)
			zoom(z);
		invalidate();
	}

	public int getOffsetLeft() {

		return offsetLeft;
	}

	public int getOffsetTop() {
		return offsetTop;
	}

	/** 两点的距離 */
	private static float spacing(MotionEvent event) {
		// Needs at least two pointers; pointer 0 and pointer 1 are the ones measured.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/** 两点的中点 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	private float rotation(MotionEvent event) {
		double delta_x = (event.getX(0) - event.getX(1));
		double delta_y = (event.getY(0) - event.getY(1));
		// Angle of the line from pointer 1 to pointer 0, in degrees from -180 to 180; pinch
		// rotation uses differences between calls.
		double radians = Math.atan2(delta_y, delta_x);
		return (float) Math.toDegrees(radians);
	}

	Path cutPath; // 裁剪路径
	/**
	 * The print area in view pixels; set by measureSize and grown or shrunk in place by zoom.
	 */
	RectF ediRect;
	/**
	 * Margin in pixels kept on each side of the view when fitting the design canvas.
	 */
	private int padding = 50;
	boolean isShowEditBound = false;
	Bitmap mBGImage = null;
	Matrix bgMatrix = new Matrix(); // 背景图的变化矩阵
	int offsetX = 0;
	int offsetY = 0;
	/**
	 * Pixels per design unit from the last measureSize; with the example above, 0.392.
	 */
	float scale = 1.0f;

	boolean isShowHelpInfo = false;
	Paint helpInfoPaint = null;
	Path helpPath = null;

	/**
	 * Distance between the two fingers and their line angle at the last pinch event; baselines for
	 * the next move step.
	 */
	float oldDist = 0;
	float oldRotation = 0;

	/**
	 * 设置辅助线的路径
	 */
	private Path calculateHelpPath(RectF rect) {
		Path path = new Path();
		// Four lines in each direction, both edges included, divide the rectangle into a 3x3 grid.
		float widItem = rect.width() / 3;
		float heiItem = rect.height() / 3;

		for (int i = 0; i < 4; i++) {
			path.moveTo(rect.left, rect.top + i * heiItem);
			path.lineTo(rect.right, rect.top + i * heiItem);
			path.moveTo(rect.left + i * widItem, rect.top);
			path.lineTo(rect.left + i * widItem, rect.bottom);
		}

		return path;
	}

	final int STAND_WID1 = 829;
	final int STAND_WID2 = 589;
	final int STAND_CUT_WID = 829;
	final int STAND_CUT_HEI = 1146;

	boolean isModify = false;
	/**
	 * The current absolute zoom level; 1 means the print area fits as measured.
	 */
	private float zoom = 1;

	/**
	 * Print-area shift in design units, applied in measureSize after scaling.
	 */
	private int offsetTop = 0;
	private int offsetLeft = 0;
}
