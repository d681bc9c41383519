package com.selmero.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.selmero.adapter.PushMessagePostListAdapter;
import com.selmero.model.ItemDataObject;

import java.util.List;

/**
 * 推送的新帖子列表
 */
public class PushMessagePostListFragment extends Fragment {
	private PushMessagePostListAdapter pushMessagePostListAdapter;

	public static PushMessagePostListFragment newInstance(Bundle bundle) {
		PushMessagePostListFragment fragment = new PushMessagePostListFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		pushMessagePostListAdapter = new PushMessagePostListAdapter(getActivity(), 1);
		List<ItemDataObject> itemDataObjects = (List<ItemDataObject>) getArguments()
				.getSerializable("postList");
		if (itemDataObjects != null) {
			pushMessagePostListAdapter.addData(itemDataObjects);
		}
		listView.setAdapter(pushMessagePostListAdapter);
		return listView;
	}
}
