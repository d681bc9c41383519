package com.selmero.widget.pinterest;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selmero.tshirtdiy.R;

/**
 * Waterfall list with a pull-down header that asks the listener to refresh and a footer that asks
 * it to load more. Pulling the top of the list down past the header's height and letting go
 * starts a refresh; scrolling or pulling up at the bottom, or tapping the footer, starts loading
 * more while setPullLoadEnable(true). Each stays running until stopRefresh/stopLoadMore.
 */
public class MultiColumnPullToRefreshListView extends MultiColumnListView {

	/**
	 * Receives the pull-down refresh and the load-more requests of the list.
	 */
	public interface IPinterestListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** Finger movement is divided by this while the header is pulled, so it follows slower. */
	private static final float OFFSET_RADIO = 1.8f;

	private IPinterestListViewListener mListViewListener;

	private View mHeaderView;
	private TextView mHeaderHintView;
	private View mHeaderProgressBar;
	private int mHeaderRefreshHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	private View mFooterView;
	private TextView mFooterHintView;
	private View mFooterProgressBar;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;

	public MultiColumnPullToRefreshListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public MultiColumnPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public MultiColumnPullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = inflater.inflate(R.layout.pinterest_list_header, this, false);
		mHeaderHintView = (TextView) mHeaderView.findViewById(R.id.pinterest_list_header_hint_textview);
		mHeaderProgressBar = mHeaderView.findViewById(R.id.pinterest_list_header_progressbar);
		mHeaderRefreshHeight = getResources().getDimensionPixelSize(R.dimen.pinterest_list_header_height);
		setHeaderHeight(0);
		addHeaderView(mHeaderView);

		// The footer's root is R.id.view_more_content: screens show it once the list has rows.
		mFooterView = inflater.inflate(R.layout.pinterest_list_footer, this, false);
		mFooterHintView = (TextView) mFooterView.findViewById(R.id.view_more_hint_textview);
		mFooterProgressBar = mFooterView.findViewById(R.id.pinterest_list_footer_progressbar);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(mFooterView);
	}

	public void setXListViewListener(IPinterestListViewListener listener) {
		mListViewListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable && !mPullRefreshing) {
			resetHeader();
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!mPullLoading) {
			mFooterHintView.setText(enable ? R.string.pinterest_footer_hint_normal : R.string.pinterest_footer_hint_disabled);
		}
	}

	/**
	 * Ends a refresh: the header closes again.
	 */
	public void stopRefresh() {
		mPullRefreshing = false;
		resetHeader();
	}

	/**
	 * Ends a load-more: the footer shows its hint again and the next one may start.
	 */
	public void stopLoadMore() {
		mPullLoading = false;
		mFooterProgressBar.setVisibility(View.GONE);
		mFooterHintView.setText(mEnablePullLoad ? R.string.pinterest_footer_hint_normal : R.string.pinterest_footer_hint_disabled);
	}

	private int getHeaderHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams params = mHeaderView.getLayoutParams();
		params.height = Math.max(0, height);
		mHeaderView.setLayoutParams(params);
	}

	private void resetHeader() {
		setHeaderHeight(0);
		mHeaderProgressBar.setVisibility(View.GONE);
		mHeaderHintView.setText(R.string.pinterest_header_hint_normal);
	}

	private void startRefresh() {
		mPullRefreshing = true;
		setHeaderHeight(mHeaderRefreshHeight);
		mHeaderProgressBar.setVisibility(View.VISIBLE);
		mHeaderHintView.setText(R.string.pinterest_header_hint_loading);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterProgressBar.setVisibility(View.VISIBLE);
		mFooterHintView.setText(R.string.pinterest_footer_hint_loading);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	protected void onDrag(float dy) {
		int headerHeight = getHeaderHeight();
		if (mEnablePullRefresh && !mPullRefreshing && isAtTop() && (dy > 0 || headerHeight > 0)) {
			setHeaderHeight((int) (headerHeight + dy / OFFSET_RADIO));
			mHeaderHintView.setText(getHeaderHeight() > mHeaderRefreshHeight ? R.string.pinterest_header_hint_ready
					: R.string.pinterest_header_hint_normal);
		} else {
			super.onDrag(dy);
			if (dy < 0 && isAtBottom()) {
				startLoadMore();
			}
		}
	}

	@Override
	protected void onRelease(float velocityY) {
		if (!mPullRefreshing && getHeaderHeight() > 0) {
			if (getHeaderHeight() > mHeaderRefreshHeight) {
				startRefresh();
			} else {
				resetHeader();
			}
		} else {
			super.onRelease(velocityY);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// A fling that reaches the bottom loads more as a drag there does.
		if (t > oldt && t >= getMaxScrollY()) {
			startLoadMore();
		}
	}
}
