/*
 * A multi-column pull-to-refresh list that adds a banner header, creates a style view, and takes
 * over drags that run mostly vertically. dispatchTouchEvent saves each event's position, and the
 * down position, before passing the event on. onInterceptTouchEvent, which the base dispatch
 * calls, compares those saved values to decide whether to take the gesture.
 */
package com.selmero.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.selmero.widget.pinterest.MultiColumnPullToRefreshListView;

/**
 * 拦截事件的顺序是先从父控件出发的，
 * 当父控件中的onInterceptTouchEvent返回为true时，
 * 系统就会执行父控件的onTouchEvent事件，
 * 而不会向它的子控件派发事件了
 * 通过重写dispatchTouchEvent，让事件冒泡
 */
public class MarketIndexActivityFragemtView extends MultiColumnPullToRefreshListView {
    private IndexAutoScrollView indexAutoScrollView;
    private MarketIndexStyleView marketIndexStyleView;
    private float touchX = 0 ;
    private float downX = 0 ;
    private float touchY = 0 ;
    private float downY = 0;
	
    public MarketIndexActivityFragemtView(Context context) {
		super(context);
		initAutoScrollView(context);
		initHorizontalListView(context);
	}
    public MarketIndexActivityFragemtView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAutoScrollView(context);
		initHorizontalListView(context);
	}
	public MarketIndexActivityFragemtView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initAutoScrollView(context);
		initHorizontalListView(context);
	}
	
	public void initAutoScrollView(Context context){
		indexAutoScrollView = new IndexAutoScrollView(context);
		this.addHeaderView(indexAutoScrollView);
	}
	
	public void initHorizontalListView(Context context){
		// The style view is created but not added as a header, so its inner layout is reachable
		// only through getHorizontalListView.
		marketIndexStyleView = new MarketIndexStyleView(context);
		
	}
	
	public LinearLayout getBannerView(){
		return indexAutoScrollView.getAutoScrollView();
	}

	public LinearLayout getHorizontalListView(){
		return marketIndexStyleView.getMarketIndexStyleView();
	}
	
	
	/**
	 * Gestures that move more vertically than horizontally since the down are taken by this list
	 * (onInterceptTouchEvent), which cancels the child that got the down, so the list scrolls;
	 * others dispatch normally.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Saved before super.dispatchTouchEvent because the base dispatch may call
		// onInterceptTouchEvent, which reads these fields.
		touchX = ev.getX();
		touchY = ev.getY();
		
		        // Reset only on a down, so every later move is measured from where the gesture
		        // started.
		        if(ev.getAction()==MotionEvent.ACTION_DOWN){
		              downX = touchX;
                        downY = touchY;
		        }
		        return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// For example, a down at (100, 200) and a move to (110, 230) give 30 > 10, so the list
		// takes the gesture. An equal or larger horizontal distance leaves it with the child.
		boolean vertical = ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(touchY - downY) > Math.abs(touchX - downX);
		return super.onInterceptTouchEvent(ev) || vertical;
	}
	
	
	
	
	
}
