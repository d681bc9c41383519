/*
 * Shows the new users passed in the fragment arguments under "userList", using the same ListView
 * builder as the post list but with a user adapter.
 */
package com.selmero.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selmero.adapter.NewUsersListAdapter;

/**
 * 推送的新注册用户列表
 */
public class UserListFragment extends Fragment {

	public static UserListFragment newInstance(Bundle bundle) {
		UserListFragment fragment = new UserListFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return PushMessagePostListFragment.listView(this,
				new NewUsersListAdapter(getActivity(), 1), "userList");
	}
}
