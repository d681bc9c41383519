/*
 * A multi-column pull-to-refresh list whose only header is the style view; it also creates a
 * banner view that is never added. It claims a gesture once the finger has moved further
 * vertically than horizontally from the down point, using coordinates that dispatchTouchEvent
 * saves before passing each event on.
 */
package com.selmero.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.selmero.widget.pinterest.MultiColumnPullToRefreshListView;

public class MarketIndexNewProductFragemtView extends MultiColumnPullToRefreshListView {
	private IndexAutoScrollView indexAutoScrollView;
    private MarketIndexStyleView marketIndexStyleView;
    private float touchX = 0 ;
    private float downX = 0 ;
    private float touchY = 0 ;
    private float downY = 0;
    
    public MarketIndexNewProductFragemtView(Context context) {
		super(context);
		initAutoScrollView(context);
		initHorizontalListView(context);
	}
    public MarketIndexNewProductFragemtView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAutoScrollView(context);
		initHorizontalListView(context);
	}
	public MarketIndexNewProductFragemtView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initAutoScrollView(context);
		initHorizontalListView(context);
	}
	
	public void initAutoScrollView(Context context){
		// Not passed to addHeaderView, so the banner wrapper returned through getBannerView is not
		// attached to this list.
		indexAutoScrollView = new IndexAutoScrollView(context);
	}
	
	public void initHorizontalListView(Context context){
		marketIndexStyleView = new MarketIndexStyleView(context);
		this.addHeaderView(marketIndexStyleView);
	}
	
	public LinearLayout getBannerView(){
		return indexAutoScrollView.getAutoScrollView();
	}

	public LinearLayout getHorizontalListView(){
		return marketIndexStyleView.getMarketIndexStyleView();
	}
	
	
	/**
	 * A mostly vertical drag is taken by this list (onInterceptTouchEvent), which cancels the
	 * child that got the down; otherwise events dispatch normally.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Saved on every event, so the values always match the event now being dispatched when the
		// base dispatch asks onInterceptTouchEvent.
		touchX = ev.getX();
		touchY = ev.getY();
		
		        if(ev.getAction()==MotionEvent.ACTION_DOWN){
		              downX = touchX;
                        downY = touchY;
		        }
		        return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Joined with OR so the base class can still intercept on its own, while a mostly vertical
		// move forces interception even when the base class would not.
		boolean vertical = ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(touchY - downY) > Math.abs(touchX - downX);
		return super.onInterceptTouchEvent(ev) || vertical;
	}
}
