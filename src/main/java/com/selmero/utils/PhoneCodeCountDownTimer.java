/*
 * A countdown that drives a resend-code TextView. While it ticks, the view is not clickable and
 * shows the remaining seconds with its first two characters in red. When it finishes, the prompt
 * text returns and clicks are allowed again.
 */
package com.selmero.utils;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

public class PhoneCodeCountDownTimer extends CountDownTimer {
	private TextView mTextView;

	public PhoneCodeCountDownTimer(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}
	
	public PhoneCodeCountDownTimer(TextView mTextView, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.mTextView = mTextView;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		mTextView.setClickable(false);
		// Integer division drops the remainder, so 59,999 ms shows as 59.
		mTextView.setText(millisUntilFinished / 1000 + "秒后可重新发送");
		SpannableString spanString = new SpannableString(mTextView.getText().toString());
		ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
		// Characters 0 and 1 are the seconds when the count has two digits, such as 45.
		spanString.setSpan(span, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		mTextView.setText(spanString);
	}

	@Override
	public void onFinish() {
		mTextView.setText("重新获取验证码");
		mTextView.setClickable(true);
	}
}
