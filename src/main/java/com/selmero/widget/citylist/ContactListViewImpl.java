/*
 * Draws the adapter's section labels as a column over the right edge of the list and turns touches
 * on that column into jumps to a section's first row. Drawing and touch handling both read the
 * sections through sections(). So whenever search mode is on, or the adapter is not a
 * SectionIndexer, the bar is not drawn and touches fall through to normal list scrolling.
 */
package com.selmero.widget.citylist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.selmero.tshirtdiy.R;

/**
 * List with an index bar of its adapter's section letters along the right edge; touching a letter
 * jumps to the first row of that section. The bar is hidden in search mode.
 */
public class ContactListViewImpl extends ListView {
	private boolean inSearchMode = false;
	private final Paint indexPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float indexBarWidth;

	public ContactListViewImpl(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		indexBarWidth = 20 * density;
		indexPaint.setTextSize(12 * density);
		indexPaint.setTextAlign(Paint.Align.CENTER);
		indexPaint.setColor(getResources().getColor(R.color.text_gray));
	}

	public void setInSearchMode(boolean inSearchMode) {
		this.inSearchMode = inSearchMode;
		invalidate();
	}

	private Object[] sections() {
		ListAdapter adapter = getAdapter();
		return (!inSearchMode && adapter instanceof SectionIndexer) ? ((SectionIndexer) adapter).getSections() : null;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Children are drawn first, so the labels appear on top of the rows.
		super.dispatchDraw(canvas);
		Object[] sections = sections();
		if (sections == null || sections.length == 0) {
			return;
		}
		// Sections split the full height evenly, and each label's baseline sits half a text size
		// below its slot's centre. Example: height 600, 24 sections and text size 24 give slots of
		// 25 and a first baseline at (25 + 24) / 2 = 24.5.
		float sectionHeight = (float) getHeight() / sections.length;
		float x = getWidth() - indexBarWidth / 2;
		for (int i = 0; i < sections.length; i++) {
			canvas.drawText(String.valueOf(sections[i]), x, sectionHeight * i + (sectionHeight + indexPaint.getTextSize()) / 2, indexPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		Object[] sections = sections();
		if (sections != null && sections.length > 0 && ev.getX() >= getWidth() - indexBarWidth) {
			// Maps y to a slot the same way: y 310 with 24 sections over 600 pixels gives 12.4, so
			// section 12. The clamp covers a finger above or below the list.
			int section = (int) (ev.getY() * sections.length / Math.max(1, getHeight()));
			section = Math.max(0, Math.min(section, sections.length - 1));
			setSelection(((SectionIndexer) getAdapter()).getPositionForSection(section));
			// Consuming the touch keeps the list from scrolling while the bar is used.
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
