/*
 * Creates a view for every adapter row at once, whenever the adapter is set or reports a change,
 * and keeps all of them as children between the header and footer views. onMeasure and onLayout
 * each pack the rows into the shortest column and record the total content height, which bounds
 * scrolling. Touch handling tells a tap from a drag past the touch slop. A tap reaches the item
 * click listener through clickItemView. A drag goes to onDrag, and lifting the finger goes to
 * onRelease, which may start an OverScroller fling that computeScroll plays out. Subclasses
 * override onDrag and onRelease to add their own behaviour.
 */
package com.selmero.widget.pinterest;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import com.selmero.tshirtdiy.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Vertically scrolling list of the adapter's rows laid out in columns: each row goes under the
 * shortest column, so rows of different heights pack like a waterfall. Header views sit above the
 * rows and footer views below them, both across the full width. Positions handed to the item click
 * listener count the header views first, as in a ListView.
 */
public class PinterestListView extends PinterestAdapterView<ListAdapter> {

	/**
	 * Children are ordered as headers, then rows, then footers; the index arithmetic in
	 * addHeaderView, fillItemViews and getItemAtPosition depends on this order.
	 */
	private final List<View> mHeaderViews = new ArrayList<View>();
	private final List<View> mFooterViews = new ArrayList<View>();
	/**
	 * mItemViews and mItemViewTypes run in parallel: entry i holds the view and view type of
	 * adapter position i.
	 */
	private final List<View> mItemViews = new ArrayList<View>();
	private final List<Integer> mItemViewTypes = new ArrayList<Integer>();

	private ListAdapter mAdapter;
	private final DataSetObserver mDataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Any data change rebuilds every row view, not only the changed rows.
			fillItemViews();
		}

		@Override
		public void onInvalidated() {
			fillItemViews();
		}
	};

	/**
	 * The number of columns comes from getDefaultColumnNumber or the columnNumber attribute; when
	 * read from the attribute it is at least 1.
	 */
	private int mColumnNumber;
	/**
	 * Full height of padding, headers, the tallest column and footers. It is set by both onMeasure
	 * and onLayout and is the limit for scrolling.
	 */
	private int mContentHeight;
	private Drawable mSelector;
	/**
	 * The row under the finger between touch-down and the start of a drag or the lift;
	 * dispatchDraw paints the selector behind it.
	 */
	private View mPressedView;

	private OverScroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private int mMinimumVelocity;
	private int mMaximumVelocity;
	/**
	 * mDownY is used only for the touch-slop test; mLastY gives the distance between successive
	 * move events.
	 */
	private float mDownY;
	private float mLastY;
	private boolean mDragging;

	public PinterestListView(Context context) {
		super(context);
		init(context, null);
	}

	public PinterestListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public PinterestListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
		mScroller = new OverScroller(context);
		mColumnNumber = getDefaultColumnNumber();
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PinterestListView);
			// The clamp keeps columnWidth from dividing by zero when the attribute is 0 or
			// negative.
			mColumnNumber = Math.max(1, a.getInt(R.styleable.PinterestListView_columnNumber, mColumnNumber));
			a.recycle();
		}
	}

	/**
	 * Number of columns when the layout gives no columnNumber attribute.
	 */
	protected int getDefaultColumnNumber() {
		return 1;
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			// Unregistered so the old adapter's changes no longer rebuild this list.
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataSetObserver);
		}
		// A new adapter starts at the top of the list.
		scrollTo(0, 0);
		fillItemViews();
	}

	public void addHeaderView(View view) {
		mHeaderViews.add(view);
		// Inserted right after the existing headers, so headers stay above the rows even when they
		// are added after the adapter. addViewInLayout skips the layout request, so it is made
		// explicitly below.
		addViewInLayout(view, mHeaderViews.size() - 1, layoutParamsOf(view), true);
		requestLayout();
	}

	public void addFooterView(View view) {
		mFooterViews.add(view);
		// Appended last, so footers always follow the rows.
		addViewInLayout(view, getChildCount(), layoutParamsOf(view), true);
		requestLayout();
	}

	public int getHeaderViewsCount() {
		return mHeaderViews.size();
	}

	public void setSelector(Drawable selector) {
		mSelector = selector;
		invalidate();
	}

	/**
	 * Headers and footers give null; a row gives the adapter's item.
	 */
	@Override
	public Object getItemAtPosition(int position) {
		// Positions count the headers first: with one header, position 0 gives null and position 1
		// gives adapter item 0.
		int index = position - mHeaderViews.size();
		return (mAdapter == null || index < 0 || index >= mAdapter.getCount()) ? null : mAdapter.getItem(index);
	}

	private LayoutParams layoutParamsOf(View view) {
		LayoutParams params = view.getLayoutParams();
		// ViewGroup passes params that fail checkLayoutParams through
		// generateLayoutParams(LayoutParams), so each child ends up with the MarginLayoutParams
		// that spaceOf and the layout code cast to.
		return params != null ? params : generateDefaultLayoutParams();
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams params) {
		return new MarginLayoutParams(params);
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams params) {
		return params instanceof MarginLayoutParams;
	}

	/** Height a child takes in the list: its own plus its top and bottom margins. */
	private static int spaceOf(View child) {
		MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
		return child.getMeasuredHeight() + params.topMargin + params.bottomMargin;
	}

	/**
	 * Rebuilds the row views from the adapter, handing the old views back as convert views of the
	 * same view type.
	 */
	private void fillItemViews() {
		// Sorts the current row views by view type so they can be handed back as convert views.
		// Negative types, such as Adapter.IGNORE_ITEM_VIEW_TYPE, are never reused.
		SparseArray<LinkedList<View>> scrap = new SparseArray<LinkedList<View>>();
		for (int i = 0; i < mItemViews.size(); i++) {
			int type = mItemViewTypes.get(i);
			if (type >= 0) {
				LinkedList<View> views = scrap.get(type);
				if (views == null) {
					views = new LinkedList<View>();
					scrap.put(type, views);
				}
				views.add(mItemViews.get(i));
			}
		}
		// Removes the block of rows that starts right after the headers, leaving headers and
		// footers in place.
		removeViewsInLayout(mHeaderViews.size(), mItemViews.size());
		mItemViews.clear();
		mItemViewTypes.clear();
		// Cleared because the old pressed view may now be reused for a different row.
		mPressedView = null;
		if (mAdapter != null) {
			int count = mAdapter.getCount();
			for (int i = 0; i < count; i++) {
				int type = mAdapter.getItemViewType(i);
				LinkedList<View> views = type >= 0 ? scrap.get(type) : null;
				// Takes the oldest unused view of the same type: if the old types were 0, 1, 0,
				// the first new row of type 0 gets the old row 0.
				View convertView = (views == null || views.isEmpty()) ? null : views.removeFirst();
				View child = mAdapter.getView(i, convertView, this);
				// Inserting at header count + i keeps the rows ahead of the footers.
				addViewInLayout(child, mHeaderViews.size() + i, layoutParamsOf(child), true);
				mItemViews.add(child);
				mItemViewTypes.add(type);
			}
		}
		requestLayout();
		invalidate();
	}

	private int columnWidth(int contentWidth) {
		// Integer division leaves the remainder unused at the right: 721 pixels in 2 columns gives
		// 360 each, with one pixel left over.
		return contentWidth / mColumnNumber;
	}

	/**
	 * Ties go to the lowest index, so equal columns fill from left to right; bottoms of 300, 250
	 * and 250 choose column 1.
	 */
	private static int shortestColumn(int[] bottoms) {
		int column = 0;
		for (int i = 1; i < bottoms.length; i++) {
			if (bottoms[i] < bottoms[column]) {
				column = i;
			}
		}
		return column;
	}

	private static int measureSpecOf(int size) {
		// Negative sizes are MATCH_PARENT or WRAP_CONTENT; both are measured unconstrained, so a
		// row or header's height is always its content height unless a fixed size is given.
		return size >= 0 ? MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
	}

	private int measureFullWidth(View child, int contentWidth) {
		// A GONE child takes up no height.
		if (child.getVisibility() == GONE) {
			return 0;
		}
		MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
		int widthSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
				params.leftMargin + params.rightMargin, params.width);
		child.measure(widthSpec, measureSpecOf(params.height));
		return spaceOf(child);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int contentWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
		int columnWidth = columnWidth(contentWidth);
		int height = getPaddingTop() + getPaddingBottom();
		for (View header : mHeaderViews) {
			height += measureFullWidth(header, contentWidth);
		}
		int[] bottoms = new int[mColumnNumber];
		for (View item : mItemViews) {
			if (item.getVisibility() != GONE) {
				MarginLayoutParams params = (MarginLayoutParams) item.getLayoutParams();
				int itemWidth = Math.max(0, columnWidth - params.leftMargin - params.rightMargin);
				// The width of a row is forced to the column width minus its margins, whatever its
				// own width param says.
				item.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY), measureSpecOf(params.height));
				// This follows the same packing as onLayout. Example with two columns and rows of
				// 100, 150 and 80: column 0 reaches 100, column 1 reaches 150, and the third row
				// goes to column 0, which reaches 180.
				bottoms[shortestColumn(bottoms)] += spaceOf(item);
			}
		}
		int rowsHeight = 0;
		for (int bottom : bottoms) {
			rowsHeight = Math.max(rowsHeight, bottom);
		}
		height += rowsHeight;
		for (View footer : mFooterViews) {
			height += measureFullWidth(footer, contentWidth);
		}
		// Stored before the spec clamps the height, so the scroll range covers the full content
		// even when the view is shorter.
		mContentHeight = height;
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(height, heightSize);
		}
		// The width always takes the spec's size, whatever its mode.
		setMeasuredDimension(width, height);
	}

	private int layoutFullWidth(View child, int top) {
		if (child.getVisibility() == GONE) {
			return top;
		}
		MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
		int left = getPaddingLeft() + params.leftMargin;
		child.layout(left, top + params.topMargin, left + child.getMeasuredWidth(), top + params.topMargin + child.getMeasuredHeight());
		return top + spaceOf(child);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Repeats onMeasure's packing with the same order and the same spaceOf values, so each row
		// lands in the column its measure assumed. Here the columns start under the headers
		// instead of at zero, which does not change which column is shortest.
		int columnWidth = columnWidth(Math.max(0, r - l - getPaddingLeft() - getPaddingRight()));
		int top = getPaddingTop();
		for (View header : mHeaderViews) {
			top = layoutFullWidth(header, top);
		}
		int[] bottoms = new int[mColumnNumber];
		for (int i = 0; i < bottoms.length; i++) {
			bottoms[i] = top;
		}
		for (View item : mItemViews) {
			if (item.getVisibility() != GONE) {
				int column = shortestColumn(bottoms);
				MarginLayoutParams params = (MarginLayoutParams) item.getLayoutParams();
				int left = getPaddingLeft() + column * columnWidth + params.leftMargin;
				int itemTop = bottoms[column] + params.topMargin;
				item.layout(left, itemTop, left + item.getMeasuredWidth(), itemTop + item.getMeasuredHeight());
				bottoms[column] += spaceOf(item);
			}
		}
		// Footers start under the tallest column.
		for (int bottom : bottoms) {
			top = Math.max(top, bottom);
		}
		for (View footer : mFooterViews) {
			top = layoutFullWidth(footer, top);
		}
		mContentHeight = top + getPaddingBottom();
		// If the content has shrunk below the current scroll, pull back so no empty space is left
		// at the bottom.
		if (getScrollY() > getMaxScrollY()) {
			scrollTo(0, getMaxScrollY());
		}
	}

	protected int getMaxScrollY() {
		// For example, content of 2000 in a view of 800 allows scrolling to 1200; content shorter
		// than the view allows no scrolling.
		return Math.max(0, mContentHeight - getHeight());
	}

	protected boolean isAtTop() {
		return getScrollY() <= 0;
	}

	protected boolean isAtBottom() {
		return getScrollY() >= getMaxScrollY();
	}

	@Override
	protected int computeVerticalScrollRange() {
		return mContentHeight;
	}

	@Override
	public void computeScroll() {
		// Each frame of a fling moves the content to the scroller's position, clamped to the
		// scroll range, and posts the next frame until the scroller finishes.
		if (mScroller.computeScrollOffset()) {
			scrollTo(0, Math.max(0, Math.min(mScroller.getCurrY(), getMaxScrollY())));
			postInvalidateOnAnimation();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (mSelector != null && mPressedView != null) {
			// The pressed state is set on every draw, and the selector is drawn before the
			// children so it sits behind the row's content.
			mSelector.setState(new int[] { android.R.attr.state_pressed });
			mSelector.setBounds(mPressedView.getLeft(), mPressedView.getTop(), mPressedView.getRight(), mPressedView.getBottom());
			mSelector.draw(canvas);
		}
		super.dispatchDraw(canvas);
	}

	/**
	 * A finger move of dy pixels (positive = downwards) while dragging; scrolls the content.
	 */
	protected void onDrag(float dy) {
		// A finger moving down by dy lowers scrollY by dy: from 300, a 40-pixel move down gives
		// 260, clamped between 0 and the maximum.
		scrollTo(0, Math.max(0, Math.min((int) (getScrollY() - dy), getMaxScrollY())));
	}

	/**
	 * The finger left the screen after a drag; a fast one flings the content on.
	 */
	protected void onRelease(float velocityY) {
		if (Math.abs(velocityY) > mMinimumVelocity) {
			// The velocity is in pixels per second. It is negated because a finger moving up,
			// which gives a negative velocity, scrolls the content further down.
			mScroller.fling(0, getScrollY(), 0, (int) -velocityY, 0, 0, 0, getMaxScrollY());
			postInvalidateOnAnimation();
		}
	}

	private View itemViewAt(float x, float y) {
		// Rows are positioned in content coordinates, so the touch point is shifted by the scroll.
		// Only visible rows are tested, so headers and footers never match.
		int contentX = (int) x + getScrollX();
		int contentY = (int) y + getScrollY();
		for (View item : mItemViews) {
			if (item.getVisibility() == VISIBLE && contentX >= item.getLeft() && contentX < item.getRight()
					&& contentY >= item.getTop() && contentY < item.getBottom()) {
				return item;
			}
		}
		return null;
	}

	private void setPressedView(View view) {
		if (mPressedView != view) {
			mPressedView = view;
			invalidate();
		}
	}

	/**
	 * Reports a tap on a row to the item click listener, unless the adapter disables that row.
	 */
	private void clickItemView(View item) {
		int index = mItemViews.indexOf(item);
		if (mAdapter != null && index >= 0 && index < mAdapter.getCount() && mAdapter.isEnabled(index)) {
			// The position reported counts the headers, matching getItemAtPosition; a row whose
			// index the adapter no longer has is ignored.
			performItemClick(item, mHeaderViews.size() + index, mAdapter.getItemId(index));
		}
	}

	private void startGesture(MotionEvent ev) {
		mDownY = ev.getY();
		mLastY = mDownY;
		mDragging = false;
		// A new touch stops any running fling, so the finger catches the content.
		mScroller.forceFinished(true);
		if (mVelocityTracker != null) {
			mVelocityTracker.clear();
		}
	}

	private boolean startDragIfMoved(MotionEvent ev) {
		if (!mDragging && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
			mDragging = true;
			// The move starts from the point where the slop was crossed, so the slop distance does
			// not show up as a jump.
			mLastY = ev.getY();
			setPressedView(null);
		}
		return mDragging;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			startGesture(ev);
		} else if (action == MotionEvent.ACTION_MOVE) {
			startDragIfMoved(ev);
		}
		// Children receive the gesture until it becomes a drag; from then on this view takes it,
		// so a row or footer under the finger gets no click.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Also handled here, because a touch-down that no child consumes comes straight to
			// this view.
			startGesture(ev);
			setPressedView(itemViewAt(ev.getX(), ev.getY()));
			break;
		case MotionEvent.ACTION_MOVE:
			if (startDragIfMoved(ev)) {
				float dy = ev.getY() - mLastY;
				mLastY = ev.getY();
				onDrag(dy);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				// Units of 1000 give pixels per second, capped at the system's maximum fling
				// speed.
				mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
				onRelease(mVelocityTracker.getYVelocity());
			} else {
				// No drag happened, so this was a tap; the row under the point where the finger
				// lifts is clicked.
				View item = itemViewAt(ev.getX(), ev.getY());
				if (item != null) {
					clickItemView(item);
				}
			}
			mDragging = false;
			setPressedView(null);
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				// A cancelled drag ends with zero velocity, so onRelease still runs but no fling
				// starts.
				onRelease(0);
			}
			mDragging = false;
			setPressedView(null);
			break;
		default:
			break;
		}
		// Every event is consumed, so the whole gesture keeps coming here even over empty space.
		return true;
	}
}
