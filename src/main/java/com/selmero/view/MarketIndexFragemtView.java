/*
 * A multi-column pull-to-refresh list with two headers, the banner and then the style view, that
 * also takes over drags running mostly vertically. Each event's coordinates are saved in
 * dispatchTouchEvent before the base dispatch runs. onInterceptTouchEvent, called from that
 * dispatch, then measures the current point against the saved down point.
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
public class MarketIndexFragemtView extends MultiColumnPullToRefreshListView {
    private IndexAutoScrollView indexAutoScrollView;
    private MarketIndexStyleView marketIndexStyleView;
    private float touchX = 0 ;
    private float downX = 0 ;
    private float touchY = 0 ;
    private float downY = 0;
	
    public MarketIndexFragemtView(Context context) {
		super(context);
		initAutoScrollView(context);
		initHorizontalListView(context);
	}
    public MarketIndexFragemtView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAutoScrollView(context);
		initHorizontalListView(context);
	}
	public MarketIndexFragemtView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initAutoScrollView(context);
		initHorizontalListView(context);
	}
	
	public void initAutoScrollView(Context context){
		indexAutoScrollView = new IndexAutoScrollView(context);
		// Added before the style view header in every constructor.
		this.addHeaderView(indexAutoScrollView);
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
	 * When a gesture has moved more vertically than horizontally since the down, the list takes it
	 * (onInterceptTouchEvent) and the child that got the down is sent a cancel; otherwise normal
	 * dispatch lets horizontal children such as the banner react.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Stored before calling super because the base dispatch may invoke onInterceptTouchEvent,
		// which reads these fields rather than its argument.
		touchX = ev.getX();
		touchY = ev.getY();
		
		        // The down point is captured once per gesture; moves and ups only update the
		        // current point.
		        if(ev.getAction()==MotionEvent.ACTION_DOWN){
		              downX = touchX;
                        downY = touchY;
		        }
		        return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A down or up never counts as vertical. On a move from (50, 80) to (70, 90), 10 is not
		// greater than 20, so only the base check decides.
		boolean vertical = ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(touchY - downY) > Math.abs(touchX - downX);
		return super.onInterceptTouchEvent(ev) || vertical;
	}
	
}
