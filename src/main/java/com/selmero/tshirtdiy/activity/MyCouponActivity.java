/*
 * Lists the current user's coupons from a server reply and, when started with the extra selectFlag
 * "1", also works as a picker that returns the tapped coupon to the caller. onCreate sets up the
 * views and sends the request. Its callback turns each array entry into a CouponDO wrapped in an
 * ItemDataObject, then renders the list or the empty view. The item click listener is attached
 * only in picker mode.
 */
package com.selmero.tshirtdiy.activity;

import android.app.Activity;
import com.selmero.data.MData;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.selmero.adapter.CouponListAdapter;
import com.selmero.app.EhuaApplication;
import com.selmero.data.DesVolleyResponseListener;
import com.selmero.model.CouponDO;
import com.selmero.model.ItemDataObject;
import com.selmero.okhttp.OkHttpClientUtil;
import com.selmero.tshirtdiy.R;
import com.selmero.utils.ActivityUtil;
import com.selmero.utils.JsonObjectConvertUtil;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCouponActivity extends Activity implements View.OnClickListener{

	private RelativeLayout backView;
	private Context context;
	private Activity thisActivity;
	/**
	 * Only the exact string "1" turns on picking; a missing extra gives null, and the list is then
	 * view-only.
	 */
	private String selectFlag;	//选择标志 1选择 空列表
	private ListView couponListView;	//优惠券列表
	private RelativeLayout emptyView;	//空布局
	private CouponListAdapter couponListAdapter;		//适配器
	/**
	 * Stays null until a successful reply and is rebuilt from scratch on each one.
	 */
	LinkedList<ItemDataObject> itemDataObjects;	//优惠券列表
	
	//onCreate事件
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		thisActivity = this;
		context = this.getApplicationContext();
		EhuaApplication.getInstance().getActivityList().add(this);
		setContentView(R.layout.coupon_list_layout);
		selectFlag = getIntent().getStringExtra("selectFlag");
		initView();
		initItemList();
		if("1".equals(selectFlag)) {
			addListOnItemClick();
		}
	}
	
	//view初始化
	private void initView() {
		couponListView = (ListView)findViewById(R.id.coupon_list);
		emptyView = (RelativeLayout) findViewById(R.id.coupon_empty);
		backView = (RelativeLayout)findViewById(R.id.item_coupon_top_back_btn);
		backView.setOnClickListener(this);
	}
	
	//获取优惠券列表
	private void initItemList() {
		OkHttpClientUtil.volleyPost(MData.url + "coupon/getCouponListByUserId", new DesVolleyResponseListener() {

			@Override
			public void doResponse() {
				// A null from getDesJsonMessage is reported as a failure to get coupons.
				JSONObject jsonObject = getDesJsonMessage();
				if(jsonObject == null) {
					ActivityUtil.showToast(thisActivity, "获取优惠券失败");
				} else {
					try {
						// Only code 200 counts as success; a JSONException from any entry stops
						// parsing, and its message is shown without rendering.
						if(jsonObject.has("code") && jsonObject.getInt("code") == 200) {
							itemDataObjects = new LinkedList<ItemDataObject>();
							JSONArray jsonArray = jsonObject.getJSONArray("data"); 
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject json = jsonArray.getJSONObject(i);
								CouponDO couponDO = JsonObjectConvertUtil.parseJson2Coupon(json);
								ItemDataObject itemDataObject = new ItemDataObject();
								itemDataObject.setData(couponDO);
								itemDataObjects.add(itemDataObject);
							}
							// Runs once, after the whole array is parsed; an empty array shows the
							// empty view.
							renderView();
						}else {
							ActivityUtil.showToast(thisActivity, jsonObject.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ActivityUtil.showToast(thisActivity, e.getMessage());
					}
				}
			}
		});
	}
	
	//加入点击事件
	private void addListOnItemClick(){
		couponListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ListView gv = (ListView) parent;
				ItemDataObject itemDataObject = (ItemDataObject) gv.getItemAtPosition(position) ;
				// On a non-null item, the coupon goes back under the key "couponDo" with
				// RESULT_OK, and the screen finishes.
				if (itemDataObject != null) {
					CouponDO couponDO = (CouponDO)itemDataObject.getData();
					Intent intent = new Intent();
					intent.putExtra("couponDo",couponDO);
					setResult(RESULT_OK, intent);
					finish();
				} 
			}
		});
	}
	
	//按照列表渲染页面
	private void renderView() {
		// The empty view is shown for both a null and an empty list; in that case the list gets no
		// adapter.
		if(itemDataObjects != null && itemDataObjects.size() > 0) {
			couponListAdapter = new CouponListAdapter(thisActivity,1);
			couponListAdapter.addData(itemDataObjects);
			couponListView.setAdapter(couponListAdapter);
		} else {
			emptyView.setVisibility(View.VISIBLE);
		}
	}
	
	//点击事件
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.item_coupon_top_back_btn:
				finish();
				break;
			default:
				break;
		}
	}

	//onPause事件
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	//onResume事件
	@Override
	protected void onResume() {
		super.onResume();
	}

	//onDestroy事件
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
}
