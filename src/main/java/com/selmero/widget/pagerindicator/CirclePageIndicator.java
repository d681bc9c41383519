/*
 * Draws one dot per page of the bound ViewPager, using fillPaint for the current page and
 * strokePaint for the others. Binding makes this view the pager's page-change listener.
 * onPageSelected then records the new page and redraws; scroll progress is ignored, so the
 * highlight jumps from dot to dot instead of sliding.
 */
package com.selmero.widget.pagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.selmero.tshirtdiy.R;

/**
 * A row of dots, one per page of the bound ViewPager, centred; the current page's dot is filled.
 */
public class CirclePageIndicator extends View implements PageIndicator {
	private ViewPager viewPager;
	private int currentPage;
	private final float radius;
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		radius = getResources().getDimension(R.dimen.page_indicator_radius);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(getResources().getColor(R.color.page_indicator_fill));
		strokePaint.setStyle(Paint.Style.FILL);
		strokePaint.setColor(getResources().getColor(R.color.page_indicator_stroke));
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Unhooks the previous pager so it no longer moves this indicator. The new pager must not
		// be null.
		if (viewPager != null) {
			viewPager.removeOnPageChangeListener(this);
		}
		viewPager = view;
		viewPager.addOnPageChangeListener(this);
		currentPage = viewPager.getCurrentItem();
		// The page count sets the measured width, so a new pager needs a new measure and not only
		// a redraw.
		requestLayout();
		invalidate();
	}

	private int getPageCount() {
		return (viewPager == null || viewPager.getAdapter() == null) ? 0 : viewPager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getPageCount();
		// Dots of diameter 2r with gaps of 2r, plus one pixel: three pages at radius 4 need 24 +
		// 16 + 1 = 41 pixels, plus padding.
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius + Math.max(0, count - 1) * 2 * radius + 1);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getPageCount();
		if (count == 0) {
			return;
		}
		float step = 4 * radius;
		// Centres the row, whose width is count * 4r - 2r. With width 41, radius 4 and three
		// pages, the first centre is (41 - 40) / 2 + 4 = 4.5, and the others follow at 20.5 and
		// 36.5.
		float left = (getWidth() - (count * step - 2 * radius)) / 2 + radius;
		float cy = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * step, cy, radius, i == currentPage ? fillPaint : strokePaint);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
