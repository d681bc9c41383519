/*
 * Shows the user's saved receiver addresses in a list and returns the one the user taps to the
 * caller, with RESULT_OK and the "receiverAddress" extra. GetReceiverAddressTask fetches the list
 * from the server's address list endpoint in the background. It turns each entry into an
 * ItemDataObject, collects them in itemDataObjects and hands them to a new adapter. The add button
 * launches AddReceiverAddressActivity with request code 1. The address it returns is merged into
 * the adapter's data when a load has already succeeded, and otherwise triggers a fresh load. The
 * adapter field stays null until a load succeeds, and onActivityResult branches on exactly that.
 */
package com.selmero.tshirtdiy.activity;

import android.app.Activity;
import com.selmero.data.MData;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmero.adapter.ReceiverAddressListAdaper;
import com.selmero.model.ItemDataObject;
import com.selmero.model.ReceiverAddressDO;
import com.selmero.okhttp.OkHttpClientUtil;
import com.selmero.task.TaskWithLoading;
import com.selmero.tshirtdiy.R;
import com.selmero.utils.ActivityUtil;
import com.selmero.utils.JsonObjectConvertUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceiverAddressActivity extends FragmentActivity implements
		View.OnClickListener {

	private Activity thisActivity;

	private ReceiverAddressListAdaper receiverAddressListAdaper;

	// 显示收货地址列表 view
	private ListView addressListView;

	private TextView emptyListView;

	// 收货地址返回按钮
	private RelativeLayout backView;

	private TextView addReceiverAddressView;

	/**
	 * Filled only by GetReceiverAddressTask.onPostExecute and never cleared, so each successful
	 * load appends to whatever earlier loads left here.
	 */
	List<ItemDataObject> itemDataObjects = new ArrayList<ItemDataObject>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_receiver_address_layout);
		thisActivity = this;
		// initView must run before initList, because the task's onPostExecute uses addressListView
		// and emptyListView.
		initView();
		initList();
	};

	private void initView() {
		addressListView = (ListView) findViewById(R.id.address_list_view);
		emptyListView = (TextView) findViewById(R.id.empty_address_list);
		addReceiverAddressView = (TextView) findViewById(R.id.add_receiver_address_btn);
		addReceiverAddressView.setOnClickListener(this);
		backView = (RelativeLayout) findViewById(R.id.item_by_top_back_btn);
		backView.setOnClickListener(this);
	}

	private void initList() {
		// An empty map is sent as the request parameters; doInBackground casts params[0] back to
		// Map<String, String>.
		new GetReceiverAddressTask(thisActivity, "加载中...")
				.execute(new HashMap<String, String>());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回按钮
		case R.id.item_by_top_back_btn:
			finish();
			break;
		case R.id.add_receiver_address_btn:
			Intent intent = new Intent(thisActivity,
					AddReceiverAddressActivity.class);
			// Request code 1 is the only code that onActivityResult acts on.
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// resultCode is not checked, so any returned intent carrying a "receiverAddressDO" extra
		// is treated as a new or edited address.
		switch (requestCode) {
		case 1:
			if (data != null) {
				ReceiverAddressDO receiverAddressDO = (ReceiverAddressDO) (data
						.getExtras()).getSerializable("receiverAddressDO");
				if (receiverAddressDO == null) {
					// This early return also skips the super.onActivityResult call at the end.
					return;
				} else if (receiverAddressListAdaper == null) {
					// 列表没有加载成功: 重新加载，新地址也在其中
					initList();
				} else {
					// 将新添加的收货地址添加到列表
					LinkedList<ItemDataObject> allItemDataObjects = receiverAddressListAdaper
							.getMData();
					if (allItemDataObjects != null) {
						// Drops any entry with the same receiver id, so an edited address replaces
						// its old copy instead of showing twice. When the new address is marked
						// default with "1", every other entry's flag is reset to "0".
						for (int i = 0; i < allItemDataObjects.size(); i++) {
							ItemDataObject itemDataObject = allItemDataObjects
									.get(i);
							ReceiverAddressDO currAddressDO = (ReceiverAddressDO) itemDataObject
									.getData();
							// Assumes every item's data is a ReceiverAddressDO with a non-null
							// receiver id.
							if (currAddressDO.getReceiverId().equals(
									receiverAddressDO.getReceiverId())) {
								// 已经存在，删除
								allItemDataObjects.remove(itemDataObject);
								// Removal shifts later items left, so stepping back keeps the loop
								// from skipping one. For example, removing index 2 of 5 moves the
								// old index 3 into slot 2, and i-- followed by i++ revisits slot
								// 2.
								i--;
							} else if ("1".equals(receiverAddressDO.getReceiverAddrTop())) {
								// 新的默认地址: 其他地址不再默认
								currAddressDO.setReceiverAddrTop("0");
							}
						}

						// 将新的收货地址添加至列表末尾
						ItemDataObject itemDataObject = new ItemDataObject();
						itemDataObject.setData(receiverAddressDO);
						// The merged address always goes to the end, even when it replaced an
						// entry that sat elsewhere.
						allItemDataObjects.add(itemDataObject);
						receiverAddressListAdaper.notifyDataSetChanged();
					}
					// Hidden because an address was just returned and merged.
					emptyListView.setVisibility(View.GONE);
				}
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 获取用户收货地址异步任务
	 */
	class GetReceiverAddressTask extends
			TaskWithLoading<Object, JSONObject, Object> {
		protected GetReceiverAddressTask(Activity activity, String message) {
			super(activity, message);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected JSONObject doInBackground(Object... params) {
			Map<String, String> map = (Map<String, String>) params[0];
			JSONObject response = null;
			try {
				// Any exception leaves the response null, which onPostExecute reports as a network
				// error.
				response = OkHttpClientUtil.doPostJSON(MData.url + "address/list",
						map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(Object object) {
			super.onPostExecute(object);
			JSONObject result = (JSONObject) object;
			if (result == null) {
				ActivityUtil.showToast(thisActivity, "网络错误");
			} else {
				try {
					// Only code 200 builds the list. Otherwise the server's "msg" is shown, and a
					// missing "msg" throws JSONException, which is caught below and its message
					// shown.
					if (result.has("code")
							&& (result.getInt("code") == 200)) {
						JSONArray jsonArray = result.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							ReceiverAddressDO receiverAddressDO = JsonObjectConvertUtil
									.parseJson2ReceiverAddress(jsonObject);
							ItemDataObject itemDataObject = new ItemDataObject();
							itemDataObject.setData(receiverAddressDO);
							itemDataObjects.add(itemDataObject);
						}
						// Setting this field is what makes later results from
						// AddReceiverAddressActivity merge in place instead of reloading.
						receiverAddressListAdaper = new ReceiverAddressListAdaper(
								thisActivity,
								3);
						receiverAddressListAdaper.addData(itemDataObjects);
						addressListView.setAdapter(receiverAddressListAdaper);
						addressListView
									.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										// Tapping an entry sends that address back to the caller
										// and closes this screen.
										public void onItemClick(
												AdapterView<?> parent,
												View view, int position, long id) {
											ListView gv = (ListView) parent;
											ItemDataObject itemDataObject = (ItemDataObject) gv
													.getItemAtPosition(position);
											if (itemDataObject != null) {
												ReceiverAddressDO receiverAddressDO = (ReceiverAddressDO) itemDataObject
														.getData();
												Intent intent = new Intent();
												intent.putExtra(
														"receiverAddress",
														receiverAddressDO);
												setResult(Activity.RESULT_OK,
														intent);
												finish();
											}
										};
									});
						// Decided by the total count in itemDataObjects, including entries kept
						// from earlier loads.
						if (itemDataObjects.size() > 0) {
							emptyListView.setVisibility(View.GONE);
						} else {
							emptyListView.setVisibility(View.VISIBLE);
						}
					} else {
						ActivityUtil.showToast(thisActivity,
								result.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ActivityUtil.showToast(thisActivity, e.getMessage());
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
