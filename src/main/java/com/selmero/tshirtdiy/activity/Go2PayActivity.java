/*
 * Checkout screen: it takes the cart lines passed in the launching intent, lists each with its
 * picture and line total, and shows their sum less any chosen coupon. When no receiver address is
 * shown, it fetches the default one from the server. The address and coupon pickers report back
 * through onActivityResult under request codes 1 and 2. Those results update the view fields and
 * the coupon state that totalPrice reads. Pressing pay checks login and address, posts a form map
 * with the items as a JSON array in CreateOrderTask, and on success opens the payment screen that
 * matches payType.
 */
package com.selmero.tshirtdiy.activity;

import android.app.Activity;
import com.selmero.data.MData;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.selmero.model.CouponDO;
import com.selmero.model.ItemDataObject;
import com.selmero.model.ReceiverAddressDO;
import com.selmero.model.ShopCarItemDO;
import com.selmero.okhttp.OkHttpClientUtil;
import com.selmero.session.SessionUtil;
import com.selmero.task.TaskWithLoading;
import com.selmero.tshirtdiy.R;
import com.selmero.utils.ActivityUtil;
import com.selmero.utils.JsonObjectConvertUtil;
import com.selmero.utils.StringUtils;
import com.selmero.utils.VolleySingleton;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Go2PayActivity extends FragmentActivity implements
		View.OnClickListener {
	public String TAG = Go2PayActivity.class.getName();
	
	
	private RelativeLayout backView;
	private LinearLayout addressLayoutView;
	private LinearLayout alipayLayoutView;
	private LinearLayout wxpayLayoutView;
	private LinearLayout receiverAddressInfoLayoutView;
	private LinearLayout itemListLayoutView;
	private TextView receiverAddressView;
	private TextView receiverNameView;
	private TextView receiverPhoneView;
	/**
	 * The chosen address id lives only in this view's text. The pay button sends it as contactId,
	 * and getDefaultAddress reads it back to decide whether an address is already set.
	 */
	private TextView receiverAddressIdView;
	private TextView payTotalMoneyView;

	private TextView couponTextView;
	
	
	private EditText myWordsView;
	private LinearLayout couponLayoutView;
	
	/**
	 * Starts as "w" to match the wxpay option that initView highlights. onClick switches it
	 * between "w" and "z".
	 */
	private String payType = "w";
	
	private Button payBtn;
	
	private Context context;
	private Activity thisActivity; 
	
	
	/**
	 * Each entry's getData() is cast to ShopCarItemDO wherever it is read, in the rows, the total
	 * and the order request.
	 */
	private List<ItemDataObject> needPayItems;
	
	/**
	 * Set only when the coupon picker returns one. totalPrice subtracts its value, and couponId is
	 * what the order request sends.
	 */
	private CouponDO couponDO;
	private String couponId;
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_topay_layout);
		context = this.getApplicationContext();
		thisActivity = this;
		// The extra must be a serialized List of ItemDataObject, and this unchecked cast is why
		// the method suppresses the warning.
		needPayItems = (List<ItemDataObject>) getIntent().getSerializableExtra("needPayItems");
		// initView must run first, because initItems and initTotalMoney write into the views it
		// looks up.
		initView();
		initItems();
		initTotalMoney();
		getDefaultAddress();
	}

	private void initView() {
		backView = (RelativeLayout) findViewById(R.id.top_back_btn);
		backView.setOnClickListener(this);
		
		
		alipayLayoutView = (LinearLayout) findViewById(R.id.alipay_sel);
		alipayLayoutView.setOnClickListener(this);
		wxpayLayoutView = (LinearLayout) findViewById(R.id.wxpay_sel);
		// Highlights the wxpay option from the start, so the screen agrees with the default
		// payType "w".
		wxpayLayoutView.setBackgroundDrawable(getResources().getDrawable(R.drawable.linear_layout_style_sel));
		wxpayLayoutView.setOnClickListener(this);
		itemListLayoutView = (LinearLayout) findViewById(R.id.pay_item_list);
		payTotalMoneyView = (TextView) findViewById(R.id.item_pay_total_price);
		
		payBtn = (Button) findViewById(R.id.pay_need_buy_btn);	
		payBtn.setOnClickListener(this);
		
		addressLayoutView = (LinearLayout) findViewById(R.id.sh_address_btn);
		addressLayoutView.setOnClickListener(this);
		receiverAddressView = (TextView) findViewById(R.id.user_receiver_address);
		receiverAddressIdView = (TextView) findViewById(R.id.user_receiver_id);
		
		
		
		couponLayoutView = (LinearLayout) findViewById(R.id.yhq_btn);
		couponLayoutView.setOnClickListener(this);
		
		myWordsView = (EditText) findViewById(R.id.my_words);
		
		
		
		
		receiverAddressInfoLayoutView = (LinearLayout) findViewById(R.id.receiver_all_address_layout);
		
		receiverNameView = (TextView) findViewById(R.id.user_receiver_name);
		receiverPhoneView = (TextView) findViewById(R.id.user_receiver_phone);
		
		couponTextView = (TextView) findViewById(R.id.user_select_coupon);
		
	}

	private void initTotalMoney() {
		// Called once at creation. onActivityResult repeats the same step after a coupon is
		// picked.
		payTotalMoneyView.setText("¥".concat(totalPrice()));
	}

	//获取默认的收货地址
	private void getDefaultAddress() {
		// Asks the server only when the address text or its id is empty. An address picked by hand
		// is written by onActivityResult before onResume calls this again, so it is not
		// overwritten.
		if(StringUtils.isEmpty(receiverAddressView.getText().toString())
				|| StringUtils.isEmpty(receiverAddressIdView.getText().toString())){
			//查询默认收货地址
			new GetReceiverAddressTask(thisActivity ,"加载中...").execute(new HashMap<String, String>());
		}
	}

	private String totalPrice() {
		BigDecimal totalMoney = new BigDecimal(0);
		for(ItemDataObject itemDataObject : needPayItems){
			ShopCarItemDO shopCarItemDO = (ShopCarItemDO)itemDataObject.getData();
			totalMoney = totalMoney.add(new BigDecimal(shopCarItemDO.getItemPrice()).multiply(new BigDecimal(shopCarItemDO.getItemCount())));
		}
		
		//扣减优惠券
		if(couponDO != null){
			totalMoney = totalMoney.subtract(new BigDecimal(couponDO.getCouponValue()));
		}
		
		Double resultMoney = totalMoney.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		return resultMoney.toString();
	}

	/**
	 * Inflates one row per item into the list layout. Each row's picture loads through the shared
	 * Volley ImageLoader, with an empty placeholder and a failure drawable.
	 */
	private void initItems() {
		for(ItemDataObject itemDataObject : needPayItems){
			ShopCarItemDO itemDO = (ShopCarItemDO)itemDataObject.getData();
			RelativeLayout relativeLayout = (RelativeLayout)getLayoutInflater().
		  			  inflate(R.layout.pay_needpay_prod_list_item, null);
	
			ImageView imageView = (ImageView)relativeLayout.findViewById(R.id.need_pay_item_image);
			ImageLoader imageLoader = VolleySingleton.getInstance().getImageLoader();
		    ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView,
					R.drawable.item_image_empty, R.drawable.item_image_fail);
			imageLoader.get(itemDO.getItemPic(), listener);
			
			TextView itemNameView = (TextView) relativeLayout.findViewById(R.id.need_pay_item_title_and_size);
			// Title, a literal "X", then the count: a title Tee with count 2 shows as TeeX2.
			itemNameView.setText(itemDO.getItemTitle().concat("X").concat(itemDO.getItemCount()));
			
			TextView itemLinePriceView = (TextView) relativeLayout.findViewById(R.id.need_pay_sing_money);
			// The line total is price × count rounded half-up to two places, e.g. 49.9 × 2 gives
			// ￥99.8. This uses the full-width ￥, while the grand total uses ¥.
			itemLinePriceView.setText("￥".concat(new BigDecimal(itemDO.getItemPrice()).multiply(new BigDecimal(itemDO.getItemCount())).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()+""));
		   
			itemListLayoutView.addView(relativeLayout);
		}
		
	}
	
		/**
		 * Request code 1 is the address picker and 2 the coupon picker, both started in onClick.
		 * resultCode is not checked, so any returned data carrying the extra is taken.
		 */
		@Override
	protected void onActivityResult(int requestCode, int resultCode,
			     Intent data) {
		     super.onActivityResult(requestCode, resultCode,
					data);
		     
			switch (requestCode) {
				//选择收货地址返回
				case 1:
					if (data != null) {
						ReceiverAddressDO selectedAddress = 
								(ReceiverAddressDO) data.getExtras().getSerializable(
									"receiverAddress");
						
						if(selectedAddress != null){
							//设置地址
							receiverAddressInfoLayoutView.setVisibility(View.VISIBLE);
							// The id written here is what the pay button later sends as contactId.
							// The shown address joins province, city, area and street with no
							// separators.
							receiverAddressIdView.setText(selectedAddress.getReceiverId());
							receiverAddressView.setText(selectedAddress.getReceiverProv().concat(selectedAddress.getReceiverCity()).concat(selectedAddress.getReceiverArea()).concat(selectedAddress.getReceiverAddress()));
						
							receiverNameView.setText(selectedAddress.getReceiverName());
							receiverPhoneView.setText(selectedAddress.getReceiverPhone());
						}
					}
					break;
				//选择优惠券返回
				case 2:
					if (data != null) {
						 // A returned coupon replaces any earlier one, and the total is recomputed
						 // at once so the discount shows immediately.
						 couponDO = (CouponDO)data.getSerializableExtra("couponDo");
						 if(couponDO != null){
							 //设置优惠券
							 couponTextView.setVisibility(View.VISIBLE);
							 couponTextView.setText(couponDO.getCouponName());
							 couponId = couponDO.getCouponId();
							 //待付款项
							 payTotalMoneyView.setText("¥".concat(totalPrice()));   
						 }
					}
					break;
				default:
					break;
			}

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.top_back_btn:
				finish();
				break;
         	//配送信息
			case R.id.sh_address_btn:
				// Request code 1 ties this picker to the address branch of onActivityResult.
				Intent intent = new Intent(thisActivity,
						ReceiverAddressActivity.class);
				startActivityForResult(intent, 1);
				break;	
		  //优惠券选择
		case R.id.yhq_btn:
				Intent couponIntent = new Intent(thisActivity,
										MyCouponActivity.class);
				Bundle bundle = new Bundle();
				// The coupon screen receives selectFlag "1", and its choice comes back under
				// request code 2.
				bundle.putString("selectFlag", "1");
				couponIntent.putExtras(bundle);
				startActivityForResult(couponIntent, 2);
				break;
			case R.id.wxpay_sel:
				// Swapping both backgrounds keeps exactly one payment option highlighted.
				wxpayLayoutView.setBackgroundDrawable(getResources().getDrawable(R.drawable.linear_layout_style_sel));
				alipayLayoutView.setBackgroundDrawable(getResources().getDrawable(R.drawable.linear_layout_style));
				// "w" and "z" are the only values CreateOrderTask maps to a payment screen.
				this.payType = "w";
				break;
			case R.id.alipay_sel:
				alipayLayoutView.setBackgroundDrawable(getResources().getDrawable(R.drawable.linear_layout_style_sel));
				wxpayLayoutView.setBackgroundDrawable(getResources().getDrawable(R.drawable.linear_layout_style));
				this.payType = "z";
				break;
			//需要支付的商品
			case R.id.pay_need_buy_btn:	
				// A user who is not logged in is sent to login without anything being submitted,
				// so the tap has to be repeated afterwards.
				if(!SessionUtil.getSession().isLogin()){
					Intent loginIntent = new Intent(this, LoginActivity.class);
					startActivity(loginIntent);
				}else{
					if(StringUtils.isEmpty(receiverAddressIdView.getText().toString())){
						ActivityUtil.showToast(thisActivity, "请选择收货地址");
					}else if(StringUtils.isEmpty(this.payType)){
						ActivityUtil.showToast(thisActivity, "请选择支付方式");
					}else if(needPayItems != null && needPayItems.size() > 0){
						// The request is a flat string map. couponId is added only when a coupon
						// was picked, and remark carries the free-text note.
						Map<String, String> map = new HashMap<String, String>();
						map.put("contactId", receiverAddressIdView.getText().toString());
						if(StringUtils.isNotEmpty(couponId)){
							map.put("couponId", couponId);
						}
						map.put("payType", this.payType);
						map.put("remark", myWordsView.getText().toString());
						// Each item becomes one JSON object with product, size, colour, count and
						// cart id. An item that fails to go into JSON is skipped, and the array is
						// sent as a single string under buyProducts.
						JSONArray jsonArray = new JSONArray();
						for(ItemDataObject itemDataObject : needPayItems){
							ShopCarItemDO shopCarItemDO = (ShopCarItemDO)itemDataObject.getData();
							JSONObject jsonObject = new JSONObject();
							try {
								jsonObject.put("productId", shopCarItemDO.getItemId());
								jsonObject.put("sizeId", shopCarItemDO.getSizeId());
								jsonObject.put("colorId", shopCarItemDO.getColorId());
								jsonObject.put("productNum", shopCarItemDO.getItemCount());
								jsonObject.put("cartId", shopCarItemDO.getCartId());
							} catch (JSONException e) {
								e.printStackTrace();
								continue;
							}
							jsonArray.put(jsonObject);
						}
						map.put("buyProducts", jsonArray.toString());
						//提交订单
						payBtn.setEnabled(false);
						new CreateOrderTask(thisActivity,"提交中...").execute(map);
						
					    	
					}else{
						ActivityUtil.showToast(thisActivity, "没有需要支付的商品");
					}
				}
				break;
			default:
				break;
		

		}
		               
	}

	@Override
	protected void onResume(){
		super.onResume();
		// Runs on every return to the screen, so the default address is fetched again whenever
		// none is shown yet.
		getDefaultAddress();
	}
	

	/**
	 * 获取默认收货地址任务
	 */
	class GetReceiverAddressTask extends TaskWithLoading<Object, JSONObject, Object> {

		protected GetReceiverAddressTask(Activity activity, String loadMsg) {
			super(activity, loadMsg);
		}		
		
		/**
		 * Posts the empty map to address/list. Any exception is printed and becomes a null result,
		 * which onPostExecute reports as a network error.
		 */
		@Override
		protected JSONObject doInBackground(Object... args) {
			Map<String, String> map = (Map<String, String>)args[0];
			JSONObject jsonObject = null;
			try {
				jsonObject = OkHttpClientUtil.doPostJSON(MData.url + "address/list", map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return  jsonObject;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			JSONObject responseObject = (JSONObject)result;
			if(responseObject == null){
				ActivityUtil.showToast(thisActivity, "网络错误");
			}else{
				try {
					// Only code 200 counts as success. The first entry of data is taken as the
					// default address, and an empty list leaves the address views as they were.
					if(responseObject.has("code") && responseObject.getInt("code") == 200){
						ReceiverAddressDO receiverAddressDO = null;
						JSONArray jsonArray = responseObject.getJSONArray("data");
						//存在默认地址
						if(jsonArray.length() > 0){
							JSONObject jsonObject = jsonArray.getJSONObject(0);
							receiverAddressDO = JsonObjectConvertUtil.parseJson2ReceiverAddress(jsonObject);
							if(receiverAddressDO != null){
								receiverAddressInfoLayoutView.setVisibility(View.VISIBLE);
								// The full address, as for an address picked by hand.
								receiverAddressView.setText(receiverAddressDO.getReceiverProv().concat(receiverAddressDO.getReceiverCity()).concat(receiverAddressDO.getReceiverArea()).concat(receiverAddressDO.getReceiverAddress()));
								receiverAddressIdView.setText(receiverAddressDO.getReceiverId());
								receiverNameView.setText(receiverAddressDO.getReceiverName());
								receiverPhoneView.setText(receiverAddressDO.getReceiverPhone());
							} else{
								// A first entry that fails to parse clears every address field and
								// hides the block, so the pay button will ask for an address.
								receiverAddressInfoLayoutView.setVisibility(View.GONE);
								receiverAddressIdView.setText("");
								receiverAddressView.setText("");
								receiverNameView.setText("");
								receiverPhoneView.setText("");
							}
						}
				
					}else{
						// Any other code shows the server's msg. A reply without msg throws
						// JSONException, and that exception's message is shown instead.
						ActivityUtil.showToast(thisActivity, responseObject.getString("msg"));
					}
											
				}catch (JSONException e) {
					e.printStackTrace();
					ActivityUtil.showToast(thisActivity, e.getMessage());
				}
			}		
		}
		
	}
	
	/**
	 * 提交订单任务
	 */
	class CreateOrderTask extends TaskWithLoading<Object, JSONObject, Object> {

		protected CreateOrderTask(Activity activity, String loadMsg) {
			super(activity, loadMsg);
		}		
		
		@Override
		protected Object doInBackground(Object... args) {
			// Posts the order map to order/buy. Any exception is printed and comes back as a null
			// result.
			Map<String, String> map = (Map<String, String>)args[0];
			JSONObject jsonObject = null;
			try {
				jsonObject = OkHttpClientUtil.doPostJSON(MData.url + "order/buy", map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return  jsonObject;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			JSONObject responseObject = (JSONObject)result;
			// The screen closes on a network error and once the order is made (the payment screen
			// opens); an order the server refuses keeps it open with the reason, to submit again.
			if(responseObject == null || responseObject.optInt("code") == 200){
				Go2PayActivity.this.finish();
			}
			if(responseObject == null){
				ActivityUtil.showToast(thisActivity, "网络错误，请稍后再下单");
			}else{
				try {
					// On success, data.orderId is handed to the payment screen chosen by payType.
					// This screen was already finished above, so the new one takes its place.
					if(responseObject.has("code") && responseObject.getInt("code") == 200){
						//微信支付
						if("w".equals(payType)){
							Intent intent = new Intent(thisActivity,
										WxPayActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("orderId", responseObject.getJSONObject("data").getString("orderId"));
							intent.putExtras(bundle);
							startActivity(intent);
						}else if("z".equals(payType)){
							Intent intent = new Intent(thisActivity,
									AliPayActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("orderId", responseObject.getJSONObject("data").getString("orderId"));
							intent.putExtras(bundle);
							startActivity(intent);
						}else{
							ActivityUtil.showToast(thisActivity, "创建订单成功，未知支付类型");
						}
	
					}else{
						// Only this refusal path re-enables the pay button, because only here does
						// the screen stay open.
						payBtn.setEnabled(true);
						ActivityUtil.showToast(thisActivity, responseObject.getString("msg"));
					}
											
				}catch (JSONException e) {
					e.printStackTrace();
					ActivityUtil.showToast(thisActivity, e.getMessage());
				}
			}		
		}
		
	}
	
	
	@Override
	protected void onPause(){
		super.onPause();
	}
	
	@Override 
	protected void onDestroy(){
		super.onDestroy();
	}
}
