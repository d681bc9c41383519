/*
 * Lists pushed reply-to-post messages. The ItemDataObject list is read as a Serializable from the
 * "replyPostList" extra, handed to a PushMessageReplyPostListAdapter and shown in a ListView. The
 * back button finishes the screen.
 */
package com.selmero.tshirtdiy.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.selmero.adapter.PushMessageReplyPostListAdapter;
import com.selmero.app.EhuaApplication;
import com.selmero.model.ItemDataObject;
import com.selmero.tshirtdiy.R;

import java.util.ArrayList;

/**
 * 推送的回帖消息列表
 */
public class PushMessagePostReplyListActivity extends Activity implements
		View.OnClickListener {
	private RelativeLayout backView;
	private ArrayList<ItemDataObject> itemDataObjects;
	private PushMessageReplyPostListAdapter replyPostListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		EhuaApplication.getInstance().getActivityList().add(this);
		// The cast is unchecked, so the sender must put an ArrayList of ItemDataObject under this
		// key.
		itemDataObjects = (ArrayList<ItemDataObject>) getIntent()
				.getSerializableExtra("replyPostList");
		setContentView(R.layout.pushmessage_postreply_layout);
		backView = (RelativeLayout) findViewById(R.id.my_top_back_btn);
		backView.setOnClickListener(this);
		ListView listView = (ListView) findViewById(R.id.push_reply_list);
		replyPostListAdapter = new PushMessageReplyPostListAdapter(this, 1);
		// Without the extra the adapter is still set, so the list shows empty instead of failing.
		if (itemDataObjects != null) {
			replyPostListAdapter.addData(itemDataObjects);
		}
		listView.setAdapter(replyPostListAdapter);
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
