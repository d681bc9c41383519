/*
 * Screen that hosts MyPostListFragment in the posts_list container with an empty argument bundle
 * and closes when the back button is tapped. onCreate sets the layout before initFragment, so the
 * container exists when the fragment transaction is committed.
 */
package com.selmero.tshirtdiy.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RelativeLayout;

import com.selmero.app.EhuaApplication;
import com.selmero.fragment.MyPostListFragment;
import com.selmero.tshirtdiy.R;

public class MyPostsActivity extends FragmentActivity implements OnClickListener {

	private Context context;
	private MyPostsActivity thisActivity;
	private RelativeLayout backView;
	private MyPostListFragment myPostListFragment;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		thisActivity = this; // 指向当前的Activity
		context = this.getApplicationContext();
		EhuaApplication.getInstance().getActivityList().add(this);

		setContentView(R.layout.activity_myposts_layout);
		initView();
		// Must follow setContentView, because the fragment is added into R.id.posts_list from that
		// layout.
		initFragment();
	}

	private void initView() {
		backView = (RelativeLayout) findViewById(R.id.my_top_back_btn);
		backView.setOnClickListener(this);
	}

	private void initFragment() {
		// The null check stops a second call on the same instance from adding another fragment.
		if (myPostListFragment == null) {
			Bundle bundle = new Bundle();
			// The fragment gets an empty bundle, so it receives no arguments from this screen.
			myPostListFragment = MyPostListFragment.newInstance(bundle);
			FragmentTransaction fragmentTransaction = getSupportFragmentManager()
					.beginTransaction();
			fragmentTransaction.add(R.id.posts_list, myPostListFragment)
					.commit();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.my_top_back_btn:
			finish();
			break;
		}
	}
}
