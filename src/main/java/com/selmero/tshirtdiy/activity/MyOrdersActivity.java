/*
 * Lists the current user's orders. A background task posts an empty parameter map to the
 * order-list endpoint and converts each element of a code-200 reply's "data" array into an OrderDO
 * wrapped in an ItemDataObject. An empty result shows the empty-order layout; otherwise the list
 * is bound to an OrderListAdapter. Two paths open MyOrderDetailActivity with the order id: tapping
 * a list row, and a message with what == 1 sent through the handler that is handed to the adapter.
 */
package com.selmero.tshirtdiy.activity;

import android.app.Activity;
import com.selmero.data.MData;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.selmero.adapter.OrderListAdapter;
import com.selmero.app.EhuaApplication;
import com.selmero.model.ItemDataObject;
import com.selmero.model.OrderDO;
import com.selmero.okhttp.OkHttpClientUtil;
import com.selmero.task.TaskWithLoading;
import com.selmero.tshirtdiy.R;
import com.selmero.utils.ActivityUtil;
import com.selmero.utils.JsonObjectConvertUtil;

import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrdersActivity extends Activity implements OnClickListener {
	private Activity thisActivity;
	private Context context;
	private OrderListAdapter orderListAdapter;
	private Handler handler;
	private RelativeLayout backView;
	private RelativeLayout emptyOrderLayout;

	/**
	 * Rebuilt by parseJsonObject on every successful load, then read by onPostExecute for the
	 * empty check and by renderItemsView.
	 */
	LinkedList<ItemDataObject> itemDataObjects;
	private ListView orderListView;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		thisActivity = this; // 指向当前的Activity
		context = this.getApplicationContext();
		EhuaApplication.getInstance().getActivityList().add(this);
		// The adapter receives this handler. A message with what 1 carries the order id in its
		// data bundle under "auctionId", and that id is forwarded as "orderId".
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					Bundle bundle = msg.getData();
					// The key is read as "auctionId" but passed on as "orderId", the extra
					// MyOrderDetailActivity reads.
					String orderId =bundle.getString("auctionId");
					Intent intent = new Intent(thisActivity,
							MyOrderDetailActivity.class);
					Bundle bundle2 = new Bundle();
					bundle2.putString("orderId", orderId);
					intent.putExtras(bundle2);
					startActivity(intent);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		setContentView(R.layout.order_list);
		initView();

		addItemToContainer();
	}

	private void initView() {
		backView = (RelativeLayout) findViewById(R.id.item_order_top_back_btn);
		backView.setOnClickListener(this);

		orderListView = (ListView) findViewById(R.id.order_list);
		emptyOrderLayout = (RelativeLayout) findViewById(R.id.order_empty);
	}

	private void addItemToContainer() {
		new MyOrdersActivity.LoadOrderTask(thisActivity, "加载中...").execute();
	}

	/**
	 * 加载订单数据
	 */
	class LoadOrderTask extends TaskWithLoading<Object, JSONObject, Object> {

		protected LoadOrderTask(Activity activity, String msg) {
			super(activity, msg);
		}

		@Override
		protected Object doInBackground(Object... params) {
			JSONObject jsonObject = null;
			try {
				jsonObject = OkHttpClientUtil.doPostJSON(
						MData.url + "order/getOrderByUserId", new HashMap());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jsonObject;
		}

		@Override
		protected void onPostExecute(Object object) {
			super.onPostExecute(object);
			JSONObject result = (JSONObject) object;
			if (result == null) {
				ActivityUtil.showToast(thisActivity, "加载订单失败");
			} else {
				try {
					if (result != null
							&& result.has("code")
							&& result.getInt("code") == 200) {
						// parseJsonObject must run first, because the size check below reads the
						// list it creates.
						parseJsonObject(result);
						// An empty "data" array shows the empty-order layout, and no adapter is
						// set.
						if (itemDataObjects.size() <= 0) {
							emptyOrderLayout.setVisibility(View.VISIBLE);
						} else {
							emptyOrderLayout.setVisibility(View.GONE);
							renderItemsView();
						}
					} else {
						ActivityUtil.showToast(thisActivity, "获取订单数据失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ActivityUtil.showToast(thisActivity, e.getMessage());
				}
			}
		}
	}

	private void parseJsonObject(JSONObject jsonObject) throws JSONException {
		// A fresh list on each call, so a reload replaces the previous orders rather than
		// appending to them.
		itemDataObjects = new LinkedList<ItemDataObject>();
		JSONArray jsonArray = jsonObject.getJSONArray("data");
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject obj = jsonArray.getJSONObject(i);
			if (obj != null) {
				OrderDO orderDO = JsonObjectConvertUtil.parseJson2OrderDo(obj);

				ItemDataObject itemDataObject = new ItemDataObject();
				itemDataObject.setData(orderDO);
				itemDataObjects.add(itemDataObject);
			}
		}
	}

	public void renderItemsView() {
		orderListAdapter = new OrderListAdapter(context, 1);
		orderListAdapter.setHandler(handler);
		orderListAdapter.addData(itemDataObjects);
		orderListView.setAdapter(orderListAdapter);

		// 注册监听事件
		orderListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ListView gv = (ListView) parent;
				// The list's adapter item is the ItemDataObject built in parseJsonObject, and its
				// data is the OrderDO.
				ItemDataObject itemDataObject = (ItemDataObject) gv
						.getItemAtPosition(position);
				if (itemDataObject != null) {
					OrderDO orderDO = (OrderDO) itemDataObject.getData();
					startOrderDetailActivity(orderDO);
				}
			}
		});
	}

	private void startOrderDetailActivity(OrderDO orderDO) {
		Intent intent = new Intent(thisActivity, MyOrderDetailActivity.class);
		Bundle bundle = new Bundle();
		// The "orderId" key matches the extra that MyOrderDetailActivity reads in onCreate.
		bundle.putString("orderId", orderDO.getOrderId());
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item_order_top_back_btn:
			finish();
			break;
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
}
