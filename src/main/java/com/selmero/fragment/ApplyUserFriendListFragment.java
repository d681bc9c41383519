package com.selmero.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.selmero.adapter.PushMessageApplyFriendsListAdapter;
import com.selmero.model.ItemDataObject;

import java.util.List;

/**
 * 推送的好友申请列表（接受 / 拒绝）
 */
public class ApplyUserFriendListFragment extends Fragment {
	private PushMessageApplyFriendsListAdapter applyFriendsListAdapter;

	public static ApplyUserFriendListFragment newInstance(Bundle bundle) {
		ApplyUserFriendListFragment fragment = new ApplyUserFriendListFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		applyFriendsListAdapter = new PushMessageApplyFriendsListAdapter(getActivity(), 1);
		List<ItemDataObject> itemDataObjects = (List<ItemDataObject>) getArguments()
				.getSerializable("applyFriendList");
		if (itemDataObjects != null) {
			applyFriendsListAdapter.addData(itemDataObjects);
		}
		listView.setAdapter(applyFriendsListAdapter);
		return listView;
	}
}
