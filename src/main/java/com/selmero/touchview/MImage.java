/*
 * Holds a bitmap with its scale, rotation in degrees and x/y offset, and derives geometry from
 * them. updateMatrix turns this state into a Matrix that rotates and scales about the bitmap
 * center and then translates. computeRect gives the four rotated corner points, and isPointInnert
 * tests a point by undoing the same steps. None of these results refresh on their own, so after
 * changing mScale, mDegree or the offsets the caller must call these methods again.
 */
package com.selmero.touchview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class MImage {
	public Point mLBPoint;// 左下
	public Point mLTPoint;// 左上
	public Point mRBPoint;// 右下
	public Point mRTPoint;// 右上

	public float mScale = 1;
	public float mDegree = 0;
	public float offsetX = 0;
	public float offsetY = 0;

	public Matrix matrix = new Matrix();
	
	public Bitmap mBitmap = null;
	
	/**
	 * Taken from the current time unless it is passed in.
	 */
	public String imgName = null;
	
	 

    public MImage(Bitmap map) {
		mBitmap = map;
		imgName = createImgName();
	}
    
    public MImage(Bitmap b,String imgname) {
		mBitmap = b;
		imgName = imgname;
	}

    /**
     * The bitmap is null if the drawable is null or drawing it runs out of memory, yet the
     * geometry methods need a non-null bitmap.
     */
    public MImage(Drawable d){
    	mBitmap = drawable2Bitmap(d);
    	imgName = createImgName();
    }
    

	/**
	 * Corners of the scaled bitmap, anchored at (0,0), are rotated about their own center by
	 * mDegree. They are then shifted by the offset minus half the growth from scaling, which
	 * matches updateMatrix scaling about the bitmap center. Example: width 100 at scale 1.5 gives
	 * right 150 and newOffX 25, so every x moves by offsetX - 25.
	 */
	public void computeRect() {
		int left = 0;
		int top = 0;
		int right =  (int) (mBitmap.getWidth() * mScale);
		int bottom = (int) (mBitmap.getHeight() * mScale);

		Point lt = new Point(left, top);
		Point rt = new Point(right, top);
		Point rb = new Point(right, bottom);
		Point lb = new Point(left, bottom);
		Point cp = new Point((left + right) / 2, (top + bottom) / 2);

		mLTPoint = obtainRoationPoint(cp, lt, mDegree);
		mRTPoint = obtainRoationPoint(cp, rt, mDegree);
		mRBPoint = obtainRoationPoint(cp, rb, mDegree);
		mLBPoint = obtainRoationPoint(cp, lb, mDegree);
		int max_x = getMaxValue(mLTPoint.x, mRTPoint.x, mRBPoint.x,
				mLBPoint.x);
		int min_x = getMinValue(mLTPoint.x, mRTPoint.x, mRBPoint.x,
				mLBPoint.x);
		int width = max_x - min_x;
		int max_y = getMaxValue(mLTPoint.y, mRTPoint.y, mRBPoint.y,
				mLBPoint.y);
		int min_y = getMinValue(mLTPoint.y, mRTPoint.y, mRBPoint.y,
				mLBPoint.y);
		int height = max_y - min_y;

		 Point currentCenter = new Point((max_x + min_x) / 2, (max_y + min_y) / 2);

		int newOffX = (int)((mBitmap.getWidth()*mScale-mBitmap.getWidth())/2);
		int newOffY = (int)((mBitmap.getHeight()*mScale-mBitmap.getHeight())/2);	
		// 这个矫正的坐标值，是由于旋转后现图像矩形为正矩形，而视图上显示的仍然容图片中间为中心显示，所以我们要通过移动来达到效果的一致
		mLTPoint.x += offsetX-newOffX;
		mRTPoint.x += offsetX-newOffX;
		mRBPoint.x += offsetX-newOffX;
		mLBPoint.x += offsetX-newOffX;
		mLTPoint.y += offsetY-newOffY;
		mRTPoint.y += offsetY-newOffY;
		mRBPoint.y += offsetY-newOffY;
		mLBPoint.y += offsetY-newOffY;
 	}

	/**
	 * Rotates source about mCenter by newDegree. The vector's angle is found per quadrant in [0,
	 * 2π), measured from +x toward +y; the degrees are added and the point is rebuilt with cos and
	 * sin, rounded to ints. Example: center (0,0), source (10,0) and 90 degrees give (0,10). A
	 * source equal to the center returns the mCenter object itself.
	 */
	public static Point obtainRoationPoint(Point mCenter, Point source,
			float newDegree) {
		Point disPoint = new Point();// 用来保存移动坐标系后的原始向量

		disPoint.x = source.x - mCenter.x;
		disPoint.y = source.y - mCenter.y;

		double originRadian = 0;
		Point resultPoint = new Point();// 结果向量

		double disDegree;
		double distance = Math.sqrt(disPoint.x * disPoint.x + disPoint.y
				* disPoint.y);
		if (disPoint.x != 0 || disPoint.y != 0) {

			if (disPoint.x >= 0 && disPoint.y >= 0) {
				originRadian = Math.asin(disPoint.y / distance);
			} else if (disPoint.x < 0 && disPoint.y >= 0) {
				originRadian = Math
						.asin(Math.abs(disPoint.x) / distance)
						+ Math.PI / 2;
			} else if (disPoint.x < 0 && disPoint.y < 0) {
				originRadian = Math
						.asin(Math.abs(disPoint.y) / distance)
						+ Math.PI;
			} else if (disPoint.x >= 0 && disPoint.y < 0) {
				originRadian = Math.asin(disPoint.x / distance) + 3 * Math.PI
						/ 2;
			}
 			disDegree = radianToDegree(originRadian);
			double targetDegree = disDegree + newDegree;

			double targetRadian = degreeToRadian(targetDegree);
			resultPoint.x = (int) Math.round(Math.cos(targetRadian) * distance);
			resultPoint.y = (int) Math.round(Math.sin(targetRadian) * distance);

			// 将移动的坐标再移动回来，得到新的坐标
			resultPoint.x += mCenter.x;
			resultPoint.y += mCenter.y;

			return resultPoint;
		}
		return mCenter;

	}

	public static double radianToDegree(double radian) {
		return radian * 180 / Math.PI;
	}

	public static double degreeToRadian(double degree) {
		return degree * Math.PI / 180;
	}

	/**
	 * Sorts the boxed arguments in place and takes the last one; at least one value is needed, or
	 * get throws.
	 */
	int getMaxValue(Integer... valueList) {
		List<Integer> mIntList = Arrays.asList(valueList);
		Collections.sort(mIntList);
		return mIntList.get(mIntList.size() - 1);
	}

	int getMinValue(Integer... valueList) {
		List<Integer> mIntList =Arrays.asList(valueList);
		Collections.sort(mIntList);
		return mIntList.get(0);
	}
 	
	/**
	 * The pivot comes from integer division, so odd sizes round down. mDegree%360 keeps the sign
	 * of a negative angle.
	 */
	public void updateMatrix(){
		
		if (matrix==null) {
			matrix = new Matrix();
		}
		
		matrix.reset();
		float centerX = mBitmap.getWidth()/2;
		float centerY = mBitmap.getHeight()/2;
 		matrix.postRotate(mDegree%360, centerX , centerY);
 		matrix.postScale(mScale, mScale, centerX, centerY);
 		matrix.postTranslate(offsetX, offsetY);
	}
	
	/**
	 * Maps the point back into the bitmap frame: it removes the offset, unrotates about the bitmap
	 * center, then shifts by half the scale growth so that the scaled image spans 0 to
	 * width*mScale. The offset is subtracted from the caller's Point in place.
	 */
	public boolean isPointInnert(Point mPoint){
		
		mPoint.x -= offsetX;
		mPoint.y -= offsetY;
		
		int centerX = mBitmap.getWidth()/2;
		int centerY = mBitmap.getHeight()/2;
		
		Point mRotationPoint = obtainRoationPoint(new Point(centerX, centerY),mPoint, -mDegree);
		// 中心缩放
		int offsetTX = (int) ((mBitmap.getWidth()*mScale-mBitmap.getWidth())/2f);
		int offsetTY = (int) ((mBitmap.getHeight()*mScale-mBitmap.getHeight())/2f);
		mRotationPoint.x += offsetTX;
		mRotationPoint.y += offsetTY;
		
		// Points on the zero edges count as outside; points on the far edges count as inside.
		if (mRotationPoint.x>mBitmap.getWidth()*mScale||mRotationPoint.y>mBitmap.getHeight()*mScale
				||mRotationPoint.x<=0||mRotationPoint.y<=0) {
 			return false;
		}		
		
		return true;
	}
	
	private Bitmap drawable2Bitmap(Drawable drawable){
		if (drawable == null) {
			return null;
	    }
		Bitmap bitmap = null;
		try {
			// 取 drawable 的长宽
	        int w = drawable.getIntrinsicWidth();
	        int h = drawable.getIntrinsicHeight();
	        // A BitmapDrawable hands back its own bitmap. Any other drawable is drawn onto a new
	        // ARGB_8888 bitmap of its intrinsic size, with 50 used for any side reported as zero
	        // or less.
	        if (drawable instanceof BitmapDrawable) {
	        	bitmap = ((BitmapDrawable)drawable).getBitmap();
	        } else {
	        	// 建立对应 bitmap
	            w = w<=0?50:w;
				h = h<=0?50:h;
				bitmap = Bitmap.createBitmap(w, h,
	        		Bitmap.Config.ARGB_8888);
	            // 建立对应 bitmap 的画布
	            Canvas canvas = new Canvas(bitmap);
	            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
	            // 把 drawable 内容画到画布中
	            drawable.draw(canvas);
	        }
		}catch (OutOfMemoryError e) {
			// Running out of memory while allocating or drawing gives a null bitmap instead of an
			// error.
			bitmap=null;
		}
		return bitmap;
    }
	
	/**
	 * Uses the unscaled half size because rotation and scaling both pivot on the bitmap center and
	 * leave it in place.
	 */
	public PointF getCenterPoint(){
		return new PointF((offsetX+mBitmap.getWidth()/2), (offsetY+mBitmap.getHeight()/2));
	}

	/**
	 * Formats the local time to the second and appends .png, so images created in the same second
	 * get the same name.
	 */
	String createImgName(){
		Date date = new Date(System.currentTimeMillis());  
        SimpleDateFormat dateFormat = new SimpleDateFormat(
        		"'img'_yyyyMMdd_HHmmss");  
        return dateFormat.format(date)+".png";
	} 
	
	
	 
}
