/*
 * One Runnable on a main-looper Handler advances the page and reposts itself, so scrolling runs as
 * a chain of delayed posts. isAutoScroll records whether scrolling is wanted; isStoppedByTouch
 * marks a pause begun by ACTION_DOWN so lifting the finger restarts the chain. Detaching removes
 * the pending post and attaching posts again while scrolling is still wanted.
 */
package com.selmero.widget.autoscrollpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * ViewPager that moves on one page every interval, back to the first after the last. A touch
 * pauses it until the finger lifts; a tap without a drag is reported to the
 * OnSingleTouchListener.
 */
public class AutoScrollViewPager extends ViewPager {

	public interface OnSingleTouchListener {
		void onSingleTouch();
	}

	public static final long DEFAULT_INTERVAL = 1500;

	/**
	 * Read at each post, so a new value applies from the next scheduled step.
	 */
	private long interval = DEFAULT_INTERVAL;
	private boolean isAutoScroll = false;
	private boolean isStoppedByTouch = false;
	private float downX;
	private float downY;
	private final int touchSlop;
	private OnSingleTouchListener onSingleTouchListener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			scrollOnce();
			sendScrollMessage();
		}
	};

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void startAutoScroll() {
		isAutoScroll = true;
		sendScrollMessage();
	}

	public void stopAutoScroll() {
		isAutoScroll = false;
		handler.removeCallbacks(scrollTask);
	}

	public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
		this.onSingleTouchListener = onSingleTouchListener;
	}

	private void sendScrollMessage() {
		// Removing first keeps at most one pending step, so repeated start calls do not speed
		// scrolling up.
		handler.removeCallbacks(scrollTask);
		handler.postDelayed(scrollTask, interval);
	}

	/**
	 * Shows the next page, or the first one after the last.
	 */
	private void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		if (count <= 1) {
			return;
		}
		int next = getCurrentItem() + 1;
		// The wrap jumps without animation: with 3 pages, item 2 gives next 3, so item 0 is shown.
		if (next >= count) {
			setCurrentItem(0, false);
		} else {
			setCurrentItem(next, true);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			if (isAutoScroll) {
				isStoppedByTouch = true;
				handler.removeCallbacks(scrollTask);
			}
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// A tap is an UP within touchSlop of the DOWN on both axes; a CANCEL never counts.
			if (action == MotionEvent.ACTION_UP && onSingleTouchListener != null
					&& Math.abs(ev.getX() - downX) < touchSlop && Math.abs(ev.getY() - downY) < touchSlop) {
				onSingleTouchListener.onSingleTouch();
			}
			// Only a pause begun by touch is resumed, and only while auto scroll is still on, so
			// stopAutoScroll during a touch stays stopped.
			if (isStoppedByTouch) {
				isStoppedByTouch = false;
				if (isAutoScroll) {
					sendScrollMessage();
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (isAutoScroll) {
			sendScrollMessage();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(scrollTask);
		super.onDetachedFromWindow();
	}
}
