/*
 * Stacks a text view capped at MAX_LINES above a toggle label; tapping the label flips expanded,
 * which lifts or restores the cap and swaps the label's caption. setText folds the text again and,
 * once laid out, shows the toggle only while expanded or when the text wraps past the cap.
 */
package com.selmero.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmero.tshirtdiy.R;

/**
 * Post text shown in at most a few lines, with a "全文" link that shows all of it and then
 * "收起" to fold it again. The link only appears when the text needs more lines.
 */
public class ExpandTextView extends LinearLayout {
	public static final int MAX_LINES = 4;

	private TextView contentText;
	private TextView textPlus;
	/**
	 * Shared by the click listener and the posted visibility check; false means the text is capped
	 * at MAX_LINES.
	 */
	private boolean expanded = false;

	public ExpandTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		contentText = new TextView(context);
		contentText.setTextColor(getResources().getColor(R.color.text_dark));
		contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.global_text_size_normal));
		contentText.setMaxLines(MAX_LINES);
		addView(contentText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		textPlus = new TextView(context);
		textPlus.setTextColor(getResources().getColor(R.color.indicator_selected));
		textPlus.setText(R.string.expand_text_open);
		textPlus.setVisibility(GONE);
		textPlus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setExpanded(!expanded);
			}
		});
		addView(textPlus, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setText(CharSequence content) {
		contentText.setText(content);
		// Each new text starts folded, so text set after an expanded one does not open already
		// expanded.
		setExpanded(false);
		// The line count is reliable only after the text view has been laid out, so the check is
		// posted to run afterwards.
		contentText.post(new Runnable() {
			@Override
			public void run() {
				textPlus.setVisibility(expanded || contentText.getLineCount() > MAX_LINES ? VISIBLE : GONE);
			}
		});
	}

	public CharSequence getText() {
		return contentText.getText();
	}

	private void setExpanded(boolean expanded) {
		this.expanded = expanded;
		contentText.setMaxLines(expanded ? Integer.MAX_VALUE : MAX_LINES);
		textPlus.setText(expanded ? R.string.expand_text_close : R.string.expand_text_open);
	}
}
