/*
 * A vertical letter index bar. setCataLetter splits a given height evenly into one centred
 * TextView per letter and makes the bar visible. Each touch is mapped back to a letter by dividing
 * its y by that row height: a press goes to OnClickCata, each drag step goes to OnScrollCata, and
 * lifting the finger calls OnFingerUp.
 */
package com.selmero.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmero.tshirtdiy.R;

import java.util.List;

public class LetterCataView extends LinearLayout {

	private List<String> letters = null;
	private OnClickCata onClickCata;
	private OnScrollCata onScrollCata;
	private OnFingerUp onFingerUp;
	/**
	 * Pixel height of one letter row, shared by the layout and the touch mapping; it stays zero
	 * until setCataLetter runs.
	 */
	private int letterHeight = 0;

	private Context context;

	public LetterCataView(Context context) {
		super(context);
		this.context = context;
		this.init();
	}

	public LetterCataView(Context context, AttributeSet attrs) {
		super(context,attrs);
		this.context = context;
		this.init();
	}
	
	public void init(){
		setOrientation(LinearLayout.VERTICAL);
		setPadding(5, 0, 5, 0);
		setClickable(true);
		setVisibility(View.INVISIBLE);
		
	}

	@SuppressLint("ResourceAsColor")
	public void setCataLetter(List<String> letters, int height, int cataPosition,
			int pointSize) {
		this.letters = letters;
        
		if (this.letters != null) {
			// Integer division: a height of 520 with 26 letters gives 20 px rows, and any
			// remainder is left blank below the last row.
			this.letterHeight = height / this.letters.size();
			for (int i = 0; i < this.letters.size(); i++) {
				TextView textView = new TextView(context);
				LayoutParams params = new LayoutParams(
						android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						this.letterHeight);
				textView.setText(this.letters.get(i));
				textView.setGravity(Gravity.CENTER);
				textView.setTextColor(this.getContext().getResources().getColor(R.color.text_gray));
				this.addView(textView, params);
				// Only the entry at cataPosition gets pointSize, in sp, so it stands out; a
				// cataPosition outside the list enlarges none.
				if (i == cataPosition) {
					textView.setTextSize(pointSize);
				}
			}
			this.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			float y = event.getY();
			// With 20 px rows, y 45 truncates to position 2 and y -5 truncates to 0, the first
			// letter; y past the last row fails the range check and reports nothing.
			int position = (int) (y / this.letterHeight);
			if (this.onScrollCata != null) {
				if ((position >= 0) && (position < this.letters.size())) {
					this.onScrollCata.onScroll(position,this.letters.get(position));
				}
			}
			// Returning true for down, move and up keeps this view receiving the rest of the
			// gesture.
			result = true;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (this.onFingerUp != null) {
				this.onFingerUp.onFingerUp();
			}
			result = true;
		} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (this.onClickCata != null) {
				float y = event.getY();
				int position = (int) (y / this.letterHeight);
				if ((position >= 0) && (position < this.letters.size())) {
					this.onClickCata.onClick(position,this.letters.get(position));
				}
			}
			result = true;
		}else{
			result = super.onTouchEvent(event);
		}
		return result;
	}

	/**
	 * Each add method replaces the one stored listener; passing null turns that callback off.
	 */
	public void addOnClickCata(OnClickCata onClickCata) {
		this.onClickCata = onClickCata;
	}

	public void addOnScrollCata(OnScrollCata onScrollCata) {
		this.onScrollCata = onScrollCata;
	}

	public void addOnFingerUp(OnFingerUp onFingerUp){
		this.onFingerUp  = onFingerUp;
	}
	
	public interface OnClickCata {
		void onClick(int position, String letter);
	}

	public interface OnScrollCata {
		void onScroll(int position, String letter);
	}
	public interface OnFingerUp {
		void onFingerUp();
	}

}
