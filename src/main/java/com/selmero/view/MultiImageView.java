package com.selmero.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selmero.adapter.DynamicBaseAdapter;
import com.selmero.tshirtdiy.R;

import java.util.List;

/**
 * The pictures of a post in rows of three square cells (a single picture gets a wider cell).
 * A tap on a picture is reported with the picture's view and its index in the list.
 */
public class MultiImageView extends LinearLayout {

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	private static final int COLUMNS = 3;

	private List<String> imagesList;
	private OnItemClickListener mOnItemClickListener;
	private int spacing;

	public MultiImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		spacing = getResources().getDimensionPixelSize(R.dimen.multi_image_spacing);
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		mOnItemClickListener = onItemClickListener;
	}

	public void setList(List<String> lists) {
		imagesList = lists;
		removeAllViews();
		if (imagesList == null || imagesList.isEmpty()) {
			return;
		}
		int columns = imagesList.size() == 1 ? 2 : COLUMNS;
		LinearLayout row = null;
		for (int i = 0; i < imagesList.size(); i++) {
			if (i % columns == 0) {
				row = new LinearLayout(getContext());
				row.setOrientation(HORIZONTAL);
				LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				rowParams.topMargin = i == 0 ? 0 : spacing;
				addView(row, rowParams);
			}
			row.addView(createImageView(i), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		// Fills the last row with empty cells so every cell keeps the same width.
		int rest = imagesList.size() % columns;
		for (int i = rest == 0 ? columns : rest; i < columns; i++) {
			row.addView(new View(getContext()), new LayoutParams(0, 0, 1));
		}
	}

	private ImageView createImageView(final int position) {
		ImageView imageView = new SquareImageView(getContext());
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setPadding(position % COLUMNS == 0 ? 0 : spacing / 2, 0, spacing / 2, 0);
		DynamicBaseAdapter.setImageDrawable(imagesList.get(position), imageView);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(v, position);
				}
			}
		});
		return imageView;
	}

	/** A cell as high as it is wide. */
	private static class SquareImageView extends ImageView {
		SquareImageView(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, widthMeasureSpec);
		}
	}
}
