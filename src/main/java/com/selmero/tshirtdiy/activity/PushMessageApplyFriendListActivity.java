/*
 * Shows the friend-apply list. The ArrayList of ItemDataObject received under the
 * "applyFriendList" extra is passed unchanged, under the same key, to an
 * ApplyUserFriendListFragment placed in the qz_hot_posts container. The list is read in onCreate
 * before initApplyFriendListView, so the field is set when the fragment's argument bundle is
 * built. The back button finishes the screen.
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
import com.selmero.fragment.ApplyUserFriendListFragment;
import com.selmero.model.ItemDataObject;
import com.selmero.tshirtdiy.R;

import java.util.ArrayList;

public class PushMessageApplyFriendListActivity extends FragmentActivity
		implements OnClickListener {
	private static final String TAG = PushMessageApplyFriendListActivity.class
			.getSimpleName();
	private RelativeLayout backView;
	private Context context;
	private ApplyUserFriendListFragment applyUserFriendListFragment;
	private ArrayList<ItemDataObject> itemDataObjects;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this.getApplicationContext();
		EhuaApplication.getInstance().getActivityList().add(this);

		// An unchecked cast of the serializable extra. If the extra is absent, the field is null
		// and that null is what the fragment's bundle carries.
		itemDataObjects = (ArrayList<ItemDataObject>) getIntent()
				.getSerializableExtra("applyFriendList");

		setContentView(R.layout.pushmessage_applyfriend_layout);
		initView();
		// Must follow both setContentView and the extra read, since it needs the container view
		// and the list.
		initApplyFriendListView();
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

	public void initApplyFriendListView() {
		// The null check stops a repeated call on the same instance from adding a second fragment.
		if (applyUserFriendListFragment == null) {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager()
					.beginTransaction();
			Bundle bundle = new Bundle();
			// The key matches the intent extra, so the fragment reads the same "applyFriendList"
			// name.
			bundle.putSerializable("applyFriendList", itemDataObjects);
			applyUserFriendListFragment = ApplyUserFriendListFragment
					.newInstance(bundle);
			fragmentTransaction.add(R.id.qz_hot_posts,
					applyUserFriendListFragment).commit();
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
