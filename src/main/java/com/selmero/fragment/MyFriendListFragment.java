/*
 * Runs MyGainsListFragment's paged pull-to-refresh list against the friend list endpoint. It
 * overrides the three hooks the parent calls: the request path, the adapter built in onCreateView,
 * and the conversion of each JSON row to a user object.
 */
package com.selmero.fragment;

import android.content.Context;
import android.os.Bundle;

import com.selmero.adapter.DynamicBaseAdapter;
import com.selmero.adapter.MyFriendsListAdapter;
import com.selmero.utils.JsonObjectConvertUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的好友列表：与收益列表一样分页加载，行是好友
 */
public class MyFriendListFragment extends MyGainsListFragment {

    public static MyFriendListFragment newInstance(Bundle bundle) {
        MyFriendListFragment fragment = new MyFriendListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String listPath() {
        return "openApi/user/friend/list";
    }

    @Override
    protected DynamicBaseAdapter newListAdapter(Context context) {
        return new MyFriendsListAdapter(context, 1);
    }

    /**
     * Called once for each element of data.list; the returned object becomes the ItemDataObject
     * payload that the friends adapter renders.
     */
    @Override
    protected Object parseRow(JSONObject json) throws JSONException {
        return JsonObjectConvertUtil.parserUserJson(json);
    }
}
