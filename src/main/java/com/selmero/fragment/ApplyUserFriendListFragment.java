/*
 * Shows the pushed friend-request list. newInstance stores the given bundle as the fragment's
 * arguments, and onCreateView hands the whole view to PushMessagePostListFragment.listView with a
 * friend-request adapter and the "applyFriendList" key.
 */
package com.selmero.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selmero.adapter.PushMessageApplyFriendsListAdapter;

/**
 * 推送的好友申请列表（接受 / 拒绝）
 */
public class ApplyUserFriendListFragment extends Fragment {

	public static ApplyUserFriendListFragment newInstance(Bundle bundle) {
		ApplyUserFriendListFragment fragment = new ApplyUserFriendListFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return PushMessagePostListFragment.listView(this,
				new PushMessageApplyFriendsListAdapter(getActivity(), 1), "applyFriendList");
	}
}
