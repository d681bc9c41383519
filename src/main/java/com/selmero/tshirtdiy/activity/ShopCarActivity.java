/*
 * Loads the shopping cart from the server and lists its items with a running total. onCreate binds
 * the views and then starts GetShopCartDataList, which posts an empty parameter map to MData.url +
 * "cart/list". Each element of the reply's "data" array becomes a ShopCarItemDO wrapped in an
 * ItemDataObject, and the result is handed to renderListView. The adapter's TotalPriceChange
 * callback keeps the total label in step with edits made in the list. The buy button passes the
 * adapter's current list to Go2PayActivity.
 */
package com.selmero.tshirtdiy.activity;

import android.app.Activity;
import com.selmero.data.MData;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmero.adapter.ShopCarOrderListAdapter;
import com.selmero.app.EhuaApplication;
import com.selmero.model.ItemDataObject;
import com.selmero.model.ShopCarItemDO;
import com.selmero.okhttp.OkHttpClientUtil;
import com.selmero.task.TaskWithLoading;
import com.selmero.tshirtdiy.R;
import com.selmero.utils.ActivityUtil;
import com.selmero.utils.JsonObjectConvertUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopCarActivity extends FragmentActivity implements View.OnClickListener{

	/**
	 * Keeps a reference to the activity for the anonymous adapter callback and the inner task,
	 * where `this` would mean those objects instead.
	 */
	private  ShopCarActivity thisActivity ; 
	private  ListView  cartListView;
	private  RelativeLayout emptyView ;
	private  RelativeLayout backView ; 
	private  RelativeLayout bottomView ; 
	
	private TextView totalMoneyView;
	private Button  go2PayBtnView ; 
	private ShopCarOrderListAdapter shopCarOrderListAdapter ;  
	/**
	 * Replaced with a fresh list on every successful load; the adapter receives it through
	 * addData.
	 */
	private   List<ItemDataObject> itemDataObjects;
	
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		thisActivity = this; 
		EhuaApplication.getInstance().getActivityList().add(this);
		setContentView(R.layout.shopcar_layout);
		// initView has to run first, since the task's onPostExecute calls renderListView, which
		// uses the bound views.
		initView();
		init();
		
	}
	
	
	private  void initView(){ 
		this.cartListView  = (ListView)  findViewById(R.id.shopcar_orderList);
		this.emptyView = (RelativeLayout) findViewById(R.id.shoppcart_noproduct);
		this.bottomView = (RelativeLayout) findViewById(R.id.shop_car_bottom_layout);
		this.totalMoneyView = (TextView) findViewById(R.id.item_cart_total_price);
		this.go2PayBtnView = (Button)findViewById(R.id.shop_car_buy_btn);
		go2PayBtnView.setOnClickListener(this);
		this.backView = (RelativeLayout) findViewById(R.id.shopcar_top_back_btn);
		backView.setOnClickListener(this);
	}
	
	private void init(){
		new GetShopCartDataList(this, "加载中...").execute(new HashMap<String, String> ());
	}
	
	
	/**
	 * An empty or null list shows the empty view and hides both the list and the bottom bar. A
	 * non-empty list builds a new adapter on every call.
	 */
	private  void renderListView( List<ItemDataObject> itemDataObjectList ) { 
		if (itemDataObjectList == null || itemDataObjectList.size() <= 0) {
			cartListView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			bottomView.setVisibility(View.GONE);
		} else {
			shopCarOrderListAdapter =new ShopCarOrderListAdapter(this, new ShopCarOrderListAdapter.TotalPriceChange(){

				@Override
				public void totalPriceChange() {
					// Recomputed from the adapter's own list, not the list passed to renderListView,
					// so edits made through the adapter are reflected in the total; once the last
					// row is deleted the empty view shows instead.
					if (shopCarOrderListAdapter.getItemDataObjects().size() <= 0) {
						renderListView(null);
						return;
					}
					totalMoneyView.setText("￥".concat(totalPrice( shopCarOrderListAdapter.getItemDataObjects(		))));
				}
			
			} ,3 );
			shopCarOrderListAdapter.addData(itemDataObjectList); 
			cartListView.setAdapter(shopCarOrderListAdapter); 
			
			bottomView.setVisibility(View.VISIBLE);
			// The first total comes from the list that was passed in; later totals come from the
			// callback.
			totalMoneyView.setText("￥".concat( totalPrice(itemDataObjectList)));
		}
	
	}
	
	/**
	 * Adds up price times count with BigDecimal, rounds half-up to two places, then converts
	 * through Double, so trailing zeros are dropped. For example, price 19.9 with count 2 gives
	 * 39.80, returned as "39.8"; a total of 30 gives "30.0"; an empty list gives "0.0".
	 */
	private String  totalPrice( List<ItemDataObject> itemDataObjects  ){
		BigDecimal totalMoney = new BigDecimal(0);
		for(ItemDataObject itemDataObject : itemDataObjects){
			// Every item must hold a ShopCarItemDO, or the cast throws ClassCastException.
			ShopCarItemDO  shopCarItemDO = (ShopCarItemDO) itemDataObject.getData() ;
			totalMoney = totalMoney.add( new BigDecimal( shopCarItemDO.getItemPrice()).multiply(  new BigDecimal(shopCarItemDO.getItemCount())) );
		}
		Double  resultMoney = totalMoney.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() ;  
		return  resultMoney.toString() ; 
	}
	
	@Override
	public void onClick(View v) { 
		switch (v.getId()) {
		case R.id.shopcar_top_back_btn:
			finish() ;
			break;
			
		case R.id.shop_car_buy_btn :
			
			// Payment starts only when an adapter exists and still holds items, so a cart that
			// never loaded or has been emptied shows a toast instead.
			if(this.shopCarOrderListAdapter != null 
			&& shopCarOrderListAdapter.getItemDataObjects() != null 
			&& shopCarOrderListAdapter.getItemDataObjects().size() > 0 ){
				// The cart finishes before the payment screen starts, so going back from payment
				// does not return here.
				finish() ;
				Intent go2PayIntent = new Intent(thisActivity, Go2PayActivity.class);
				Bundle  mBundle = new Bundle();  
				// Sends the adapter's list, which reflects edits made in the list, and relies on
				// the adapter's list implementation being Serializable.
				mBundle.putSerializable("needPayItems", (Serializable) shopCarOrderListAdapter.getItemDataObjects());
				go2PayIntent.putExtras(mBundle);
				this.startActivity(go2PayIntent);
				 
			}else {
				ActivityUtil.showToast(thisActivity, "没有商品需要支付");
			}
			
			break ;
		default:
			break;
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
	/**
	 * Its first execute argument must be a Map of String to String. doInBackground returns null
	 * when the request throws, so onPostExecute shows the failure toast.
	 */
	class  GetShopCartDataList extends TaskWithLoading<Object, JSONObject,Object>{

		protected GetShopCartDataList(Activity activity ,String showMessage  ) {
			super(activity, showMessage);
		}

		@Override
		protected Object  doInBackground(Object... value) {
			
			Map<String, String> map = (Map<String, String>) value[0] ;
			JSONObject  result  =  null;
			try {
				result =OkHttpClientUtil.doPostJSON(MData.url + "cart/list", map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result ;
		}

		@Override
		protected void onPostExecute(Object o) {
			super.onPostExecute(o);
			JSONObject jsonObject =(JSONObject)o ;
			if( jsonObject == null ) {
				ActivityUtil.showToast(thisActivity, "获取数据失败");
			} else {
				try {
					// Items are parsed only when "code" is 200. A JSONException while parsing is
					// printed, and no list is rendered.
					if( jsonObject.has("code") && jsonObject.getInt("code") == 200 ) {
					   
					    itemDataObjects = new ArrayList<ItemDataObject>();
						JSONArray jsonArray =  jsonObject.getJSONArray("data");
						for( int i =0 ;  i< jsonArray.length() ; i++  ){
							JSONObject  dataJsonObject =jsonArray.getJSONObject(i);
							ShopCarItemDO shopCarItemDO = JsonObjectConvertUtil.parseJson2ShopCarItem(dataJsonObject );
							ItemDataObject itemDataObject = new ItemDataObject();
							itemDataObject.setData(shopCarItemDO);
							itemDataObjects.add(itemDataObject);
						}
						
						//显示数据
						renderListView(itemDataObjects);
						
					} else {
						ActivityUtil.showToast(thisActivity, "获取数据失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		}

	}
	

}
