/*
 * Shows the posts passed in the fragment arguments under "postList" as a plain ListView. The
 * static listView builder is also used by UserListFragment, with its own adapter and key.
 */
package com.selmero.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.selmero.adapter.DynamicBaseAdapter;
import com.selmero.adapter.PushMessagePostListAdapter;
import com.selmero.model.ItemDataObject;

import java.util.List;

/**
 * 推送的新帖子列表
 */
public class PushMessagePostListFragment extends Fragment {

	public static PushMessagePostListFragment newInstance(Bundle bundle) {
		PushMessagePostListFragment fragment = new PushMessagePostListFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return listView(this, new PushMessagePostListAdapter(getActivity(), 1),
				"postList");
	}

	/**
	 * 推送消息列表：fragment 参数 key 下的消息交给 adapter 显示
	 */
	static ListView listView(Fragment fragment, DynamicBaseAdapter adapter,
			String key) {
		// getArguments must be non-null, so the fragment has to be created with arguments, for
		// example through newInstance. The value under key is cast to a list of ItemDataObject
		// without a check.
		ListView listView = new ListView(fragment.getActivity());
		adapter.addData((List<ItemDataObject>) fragment.getArguments()
				.getSerializable(key));
		listView.setAdapter(adapter);
		return listView;
	}
}
