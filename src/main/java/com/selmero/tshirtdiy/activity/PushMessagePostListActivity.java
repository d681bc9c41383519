/*
 * Shows a list of posts handed in through the intent extra "postList" by hosting a
 * PushMessagePostListFragment that gets the same list in its arguments bundle; the top back button
 * finishes the activity. onCreate reads the list and sets the layout before initView and
 * initPostListView, because both look up views and the fragment container in that layout.
 */
package com.selmero.tshirtdiy.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.selmero.app.EhuaApplication;
import com.selmero.fragment.PushMessagePostListFragment;
import com.selmero.model.ItemDataObject;
import com.selmero.tshirtdiy.R;

import java.util.ArrayList;

public class PushMessagePostListActivity extends FragmentActivity implements
		android.view.View.OnClickListener {
	private final static String TAG = PushMessagePostListActivity.class
			.getSimpleName();

	private RelativeLayout backView;
	private Context context;
	private Activity thisActivity;
	private ArrayList<ItemDataObject> itemDataObjects;
	private PushMessagePostListFragment pushMessagePostListFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		thisActivity = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = getApplicationContext();
		EhuaApplication.getInstance().getActivityList().add(this);
		// Unchecked cast; getSerializableExtra returns null when no "postList" extra was sent, and
		// that null is passed on to the fragment.
		itemDataObjects = (ArrayList<ItemDataObject>) getIntent()
				.getSerializableExtra("postList");
		setContentView(R.layout.post_pushmessage_layout);
		initView();
		initPostListView();
	}

	private void initView() {
		backView = (RelativeLayout) findViewById(R.id.my_top_back_btn);
		backView.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.my_top_back_btn:
			finish();
			break;
		}
	}

	public void initPostListView() {
				// The null check means the fragment is created and added once per activity
				// instance, even if initPostListView is called again.
				if (pushMessagePostListFragment == null) {
					FragmentTransaction fragmentTransaction = getSupportFragmentManager()
							.beginTransaction();
					Bundle bundle = new Bundle();
					bundle.putSerializable("postList", itemDataObjects);
					pushMessagePostListFragment = PushMessagePostListFragment
							.newInstance(bundle);
					fragmentTransaction.add(R.id.qz_hot_posts,
							pushMessagePostListFragment).commit();
				}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
