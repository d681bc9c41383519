package com.selmero.widget.buttonmenu;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import com.selmero.tshirtdiy.R;

/**
 * Bottom menu bar: one Button per item of its CustomButtonMenu, icon above caption, each carrying
 * the item's clickable id so the activity can find it and set its click listener.
 */
public class ButtonMenu extends LinearLayout {
	private CustomButtonMenu buttonMenuVM;

	public ButtonMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setButtonMenuVM(CustomButtonMenu buttonMenuVM) {
		this.buttonMenuVM = buttonMenuVM;
	}

	/**
	 * Builds the buttons of the menu set by setButtonMenuVM, the first one shown as selected.
	 */
	public void initialize() {
		removeAllViews();
		setOrientation(HORIZONTAL);
		ButtonMenuItem[] items = buttonMenuVM.getItems();
		for (int i = 0; i < items.length; i++) {
			Button button = new Button(getContext());
			button.setId(items[i].getClickableResId());
			button.setText(items[i].getSubjectResId());
			button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			button.setGravity(Gravity.CENTER);
			button.setBackgroundColor(Color.TRANSPARENT);
			button.setCompoundDrawablesWithIntrinsicBounds(0, items[i].getImageResId(), 0, 0);
			button.setTextColor(getResources().getColor(i == 0 ? R.color.menu_btn_selected : R.color.menu_btn_unselect));
			addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
	}

	public void onImageResourceChanged(int drawableResId, ButtonMenuItem item) {
		Button button = (Button) findViewById(item.getClickableResId());
		if (button != null) {
			button.setCompoundDrawablesWithIntrinsicBounds(0, drawableResId, 0, 0);
		}
	}

	public void onSubjectColorChanged(int color, ButtonMenuItem item) {
		Button button = (Button) findViewById(item.getClickableResId());
		if (button != null) {
			button.setTextColor(color);
		}
	}
}
