package com.selmero.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.selmero.adapter.NewUsersListAdapter;
import com.selmero.model.ItemDataObject;

import java.util.List;

/**
 * 推送的新注册用户列表
 */
public class UserListFragment extends Fragment {
	private NewUsersListAdapter newUsersListAdapter;

	public static UserListFragment newInstance(Bundle bundle) {
		UserListFragment fragment = new UserListFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		newUsersListAdapter = new NewUsersListAdapter(getActivity(), 1);
		List<ItemDataObject> itemDataObjects = (List<ItemDataObject>) getArguments()
				.getSerializable("userList");
		if (itemDataObjects != null) {
			newUsersListAdapter.addData(itemDataObjects);
		}
		listView.setAdapter(newUsersListAdapter);
		return listView;
	}
}
