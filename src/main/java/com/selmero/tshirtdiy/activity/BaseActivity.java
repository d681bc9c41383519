package com.selmero.tshirtdiy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.selmero.utils.ActivityUtil;

/**
 * 控制圈子程序的所有activity进入主界面
 * 
 */

public class BaseActivity extends Activity {
	/**
	 * Time of the last back press that showed the exit hint; 0 means the first press always shows
	 * the hint.
	 */
	private long firstClickBackTime = 0;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
		// pressing back twice within 2000ms exits the app,
		// the first press only shows a hint
			long secondClickBackTime = System.currentTimeMillis();

			// For example, presses at 10000 ms and 11500 ms are 1500 ms apart, so the second one
			// exits; a third press at 14000 ms would only show the hint again.
			if (secondClickBackTime - firstClickBackTime > 2000) { // duration longer than 2000ms
				ActivityUtil.showToast(this, "再按一次返回键，退出衣画APP");
				firstClickBackTime = secondClickBackTime;
				return true;
			} else { // duration shorter than 2000ms, exit the app
				// finish current activity
				finish();
				// CLEAR_TOP with the "exit" extra brings MainActivity to the top so it can handle
				// the logout.
				Intent mainActivity = new Intent(getApplicationContext(), MainActivity.class);
				mainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 清除栈中位于主界面之上的Activity
				Bundle b = new Bundle();
				b.putString("exit", "logout");
				mainActivity.putExtras(b);
				startActivity(mainActivity);
			}
			break;

		default:
			break;
		}
		// Other keys, and the exiting back press, fall through to onKeyUp instead of onKeyDown.
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
