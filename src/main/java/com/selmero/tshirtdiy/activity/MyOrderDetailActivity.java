/*
 * Shows the details of one order and lets the user pay for it. The order id comes from the
 * launching Intent and is posted to the order-detail endpoint by a background task, and a code-200
 * reply's "data" object fills the total, the product rows, the basic info and the receiver fields.
 * The two pay-method layouts switch payType between "w" and "z". The pay button, made visible only
 * when order_state is 1, opens the matching payment screen for a result if the session is logged
 * in, and the login screen otherwise. A result from either payment screen closes this one, and
 * tapping a product row opens that item's detail screen.
 */
package com.selmero.tshirtdiy.activity;

import android.app.Activity;
import com.selmero.data.MData;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.selmero.app.EhuaApplication;
import com.selmero.okhttp.OkHttpClientUtil;
import com.selmero.session.SessionUtil;
import com.selmero.task.TaskWithLoading;
import com.selmero.tshirtdiy.R;
import com.selmero.utils.ActivityUtil;
import com.selmero.utils.VolleySingleton;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情
 */
public class MyOrderDetailActivity extends Activity implements OnClickListener {
	/**
	 * Kept so the inner task and the anonymous listeners can use this Activity for Intents and
	 * toasts.
	 */
	private Activity thisActivity;
	private Context context;
	private RelativeLayout backView;
	private LinearLayout alipayLayoutView;
	private LinearLayout wxpayLayoutView;
	private Button payBtnView;
	/**
	 * "w" routes the pay button to WxPayActivity and "z" to AliPayActivity. The "w" default
	 * matches the wx layout that initView highlights at start.
	 */
	private String payType = "w"; // 默认推荐用微信支付
	private TextView payTotalMoneyView;
	private TextView receiverAddressView;
	private TextView receiverNameView;
	private TextView receiverPhoneView;
	private TextView orderCreatedView;
	private TextView orderCodeView;
	private TextView orderStatusView;
	private TextView couponView;
	private RelativeLayout couponLayoutView;
	private LinearLayout itemListLayoutView;
	/**
	 * Read from the "orderId" extra. It is sent as the request parameter and forwarded to
	 * whichever payment screen is opened.
	 */
	private String orderId;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		thisActivity = this; // 指向当前的Activity
		context = this.getApplicationContext();
		EhuaApplication.getInstance().getActivityList().add(this);
		// Must be read before getOrderDetail runs, because the request map is built from this
		// field.
		orderId = this.getIntent().getStringExtra("orderId");
		setContentView(R.layout.activity_order_detail_layout);
		// The views must be looked up before the request starts, since onPostExecute writes into
		// them.
		initView();

		getOrderDetail();
	}

	private void initView() {
		backView = (RelativeLayout) findViewById(R.id.item_orde_top_back_btn);
		backView.setOnClickListener(this);
		payBtnView = (Button) findViewById(R.id.pay_need_buy_btn);
		payBtnView.setOnClickListener(this);
		alipayLayoutView = (LinearLayout) findViewById(R.id.alipay_sel);
		alipayLayoutView.setOnClickListener(this);
		wxpayLayoutView = (LinearLayout) findViewById(R.id.wxpay_sel);
		// Highlighting the wx layout at start keeps the screen in step with the initial payType
		// "w".
		wxpayLayoutView.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.linear_layout_style_sel));
		wxpayLayoutView.setOnClickListener(this);
		payTotalMoneyView = (TextView) findViewById(R.id.item_pay_total_price);
		receiverAddressView = (TextView) findViewById(R.id.receiver_address);
		receiverNameView = (TextView) findViewById(R.id.receiver_name);
		receiverPhoneView = (TextView) findViewById(R.id.receiver_phone);
		orderCreatedView = (TextView) findViewById(R.id.order_created_time);
		orderCodeView = (TextView) findViewById(R.id.order_code);
		orderStatusView = (TextView) findViewById(R.id.order_status);

		// 优惠信息
		couponLayoutView = (RelativeLayout) findViewById(R.id.coupon_layout);
		couponView = (TextView) findViewById(R.id.order_coupon_price);
		itemListLayoutView = (LinearLayout) findViewById(R.id.pay_item_list);
	}

	private void getOrderDetail() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("orderId", orderId);
		// The map is the task's single parameter, and doInBackground casts params[0] back to a
		// Map.
		new GetOrderDetailTask(this, "加载中").execute(params);
	}

	private void renderOrderDetailView(JSONObject orderJsonObj)
			throws JSONException {
		// order_price is shown first. initOrderBasicInfo replaces it with pay_money when
		// coupon_money is positive, so with order_price 99, coupon_money 10 and pay_money 89 the
		// total reads ¥89.
		payTotalMoneyView.setText("¥"
				+ orderJsonObj.getString("order_price"));
		// 明细
		initItems(orderJsonObj.getJSONArray("orderProducts"));
		// 基本信息
		initOrderBasicInfo(orderJsonObj);
		// 收货人地址
		initReceiverInfo(orderJsonObj);

		// No else branch, so for any other state the button keeps whatever visibility the layout
		// gives it.
		if (orderJsonObj.getInt("order_state") == 1) {
			payBtnView.setVisibility(View.VISIBLE);
		}
	}

	private void initOrderBasicInfo(JSONObject orderJsonObj)
			throws JSONException {
		orderCreatedView
				.setText(orderJsonObj.getString("order_time"));
		orderCodeView.setText(orderJsonObj
				.getString("order_orderCode"));
		orderStatusView.setText(orderJsonObj
				.getString("orderStateName"));

		// Both checks are needed because getDouble throws JSONException on a missing key and on
		// JSON null. In those cases the coupon row is left as the layout sets it.
		if (orderJsonObj.has("coupon_money")
				&& !orderJsonObj.isNull("coupon_money")) {
			Double couponMoney = orderJsonObj.getDouble("coupon_money");
			if (couponMoney != null && couponMoney > 0) {
				couponLayoutView.setVisibility(View.VISIBLE);
				couponView.setText("¥"
						+ orderJsonObj.getString("coupon_money"));

				// The amount actually payable after the coupon overrides the order_price text set
				// earlier.
				payTotalMoneyView.setText("¥"
						+ orderJsonObj.getString("pay_money"));
			} else {
				// A coupon of zero or less hides the coupon row, and order_price stays as the
				// total.
				couponLayoutView.setVisibility(View.GONE);
			}
		}
	}

	private void initReceiverInfo(JSONObject orderJsonObj)
			throws JSONException {
		receiverNameView.setText(orderJsonObj.getString("order_contact"));// order_contact
		receiverPhoneView.setText(orderJsonObj.getString("order_tel"));// order_tel
		receiverAddressView.setText(orderJsonObj.getString("order_address"));// order_address
	}

	/**
	 * Each array element becomes one inflated row that is appended to itemListLayoutView. If a
	 * getter throws partway through, the rows added so far stay, and the exception surfaces as a
	 * toast in onPostExecute.
	 */
	private void initItems(JSONArray jsonArray) throws JSONException {
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject item = jsonArray.getJSONObject(i);
			RelativeLayout itemLayout = (RelativeLayout) getLayoutInflater()
					.inflate(R.layout.pay_needpay_prod_list_item, null);
			ImageView imageView = (ImageView) itemLayout
					.findViewById(R.id.need_pay_item_image);
			// 加载图片
			ImageLoader imageLoader = VolleySingleton.getInstance()
					.getImageLoader();
			// Volley shows item_image_empty while the picture loads and item_image_fail if the
			// request fails.
			ImageListener listener = ImageLoader.getImageListener(imageView,
					R.drawable.item_image_empty, R.drawable.item_image_fail);
			imageLoader
					.get(item.getString("orpr_picUrl"),
							listener);

			TextView itemNameView = (TextView) itemLayout
					.findViewById(R.id.need_pay_item_title_and_size);
			// Title and quantity are joined by "X", so "Tee" with count "2" shows "TeeX2".
			itemNameView.setText(item.getString("orpr_productTitle")
					.concat("X").concat(item.getString("orpr_productNum")));

			TextView itemSingPriceView = (TextView) itemLayout
					.findViewById(R.id.need_pay_sing_money);
			// The price is rounded half-up to two places, then printed through Double.toString, so
			// trailing zeros are lost. "19.905" shows "¥19.91", while "20.00" shows "¥20.0".
			itemSingPriceView.setText("¥"
					.concat(Double.valueOf(
							new BigDecimal(item.getString("orpr_productPrice")).setScale(2,
									BigDecimal.ROUND_HALF_UP).doubleValue())
							.toString()));

			itemListLayoutView.addView(itemLayout);
			
			// Held as final locals so each row's listener captures that row's own ids rather than
			// the last row's.
			final Long itemId = item.getLong("diy_productId");
			final Long userId = item.getJSONObject("diyUser").getLong("usin_id");
			
			itemLayout.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					showItemDetail(itemId, userId);
				}
			});
		}
	}
	
	private void showItemDetail(Long itemId, Long userId) {
		Bundle bundle = new Bundle();
		// ItemDetailActivity receives itemId as a long and userId as a String.
		Intent newIntent = new Intent(thisActivity, ItemDetailActivity.class);
		bundle.putLong("itemId", itemId);
		bundle.putString("userId", String.valueOf(userId));
		newIntent.putExtras(bundle);
		startActivity(newIntent);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.item_orde_top_back_btn:
			finish();
			break;
		case R.id.wxpay_sel:
			wxpayLayoutView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.linear_layout_style_sel));
			alipayLayoutView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.linear_layout_style));
			payType = "w";
			break;
		case R.id.alipay_sel:
			alipayLayoutView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.linear_layout_style_sel));
			wxpayLayoutView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.linear_layout_style));
			payType = "z";
			break;
		case R.id.pay_need_buy_btn:
			// 判断用户是否已经登录
			if (SessionUtil.getSession().isLogin()) {
				if ("w".equals(payType)) {
					Intent intent = new Intent(thisActivity, WxPayActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("orderId", orderId);
					intent.putExtras(bundle);
					// Request codes 1 and 2 tell the two payment screens apart in
					// onActivityResult.
					startActivityForResult(intent, 1);
				} else if ("z".equals(payType)) {
					Intent intent = new Intent(thisActivity, AliPayActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("orderId", orderId);
					intent.putExtras(bundle);
					startActivityForResult(intent, 2);
				} else {
					ActivityUtil.showToast(thisActivity, "未知支付类型");
				}
			} else {
				// 自动跳转到登录界面
				Intent intent = new Intent(thisActivity, LoginActivity.class);
				startActivity(intent);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not inspected, so any return from either payment screen, including a
		// cancel, finishes this screen.
		switch (requestCode) {
		case 1: // 微信支付
			finish();
			break;
		case 2: // 支付宝支付
			finish();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 获取订单详情
	 *
	 */
	class GetOrderDetailTask extends TaskWithLoading<Object, JSONObject, Object> {

		protected GetOrderDetailTask(Activity activity, String msg) {
			super(activity, msg);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected Object doInBackground(Object... params) {
			// params[0] is the map built in getOrderDetail, holding only "orderId".
			Map<String, String> map = (Map<String, String>) params[0];
			JSONObject jsonObject = null;
			try {
				// Any exception leaves jsonObject null, which onPostExecute reports as a failed
				// load.
				jsonObject = OkHttpClientUtil.doPostJSON(
						MData.url + "order/getOrderDetail", map);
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
				ActivityUtil.showToast(thisActivity, "获取订单详情失败");
			} else {
				try {
					// A missing code or any value other than 200 shows the server's "msg". If
					// "msg" is absent, getString throws and the catch toasts the exception message
					// instead.
					if (result.has("code")
							&& result.getInt("code") == 200) {
						renderOrderDetailView(result.getJSONObject("data"));
					} else {
						ActivityUtil.showToast(thisActivity, result.getString("msg"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
					ActivityUtil.showToast(thisActivity, e.getMessage());
				}
			}
		}
	}
}
