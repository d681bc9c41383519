/*
 * Shows a pull-to-refresh, multi-column list of goods for the category, brand name and brand item
 * category passed in the intent. Every load posts categoryId, the optional brand fields, page and
 * a fixed pageSize of 100 to MData.url plus openApi/index/getMidItems. It parses the response's
 * data array into ItemDataObject entries and hands them to renderItemsView. The action type
 * carried with each request decides the ending: 1 (refresh) replaces the adapter's rows and stops
 * the refresh indicator, while 2 (load-more, also used for the first load) appends and stops the
 * load-more indicator. currentPage is shared by onLoadMore, renderItemsView and stopOnFailure to
 * track which page to ask for next.
 */
package com.selmero.tshirtdiy.activity;

import android.app.Activity;
import com.selmero.data.MData;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.selmero.adapter.IndexMidItemAdapter;
import com.selmero.app.EhuaApplication;
import com.selmero.data.DesVolleyResponseListener;
import com.selmero.model.ItemDataObject;
import com.selmero.model.ItemInfoDO;
import com.selmero.okhttp.OkHttpClientUtil;
import com.selmero.tshirtdiy.R;
import com.selmero.utils.ActivityUtil;
import com.selmero.utils.StringUtils;
import com.selmero.utils.VolleySingleton;
import com.selmero.widget.pinterest.MultiColumnPullToRefreshListView;
import com.selmero.widget.pinterest.PinterestAdapterView;
import com.selmero.widget.pinterest.PinterestListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页中间入口的商品列表
 *
 */
public class IndexMidItemsActivity extends Activity implements View.OnClickListener,MultiColumnPullToRefreshListView.IPinterestListViewListener {
	
	private static final String TAG = IndexMidItemsActivity.class.getSimpleName();
	
	/**
	 * Held so the response listener and the click handler can toast and start activities from this
	 * activity rather than from the application context.
	 */
	private Activity thisActivity;
	private Context context;
	private RequestQueue requestQueue;
	private TextView titleTextView;
	private RelativeLayout backView;
	private ImageButton searchImageButton;
	
	private IndexMidItemAdapter indexMidItemAdapter = null;
	/**
	 * Read from intent extras; categoryId defaults to 0, and the three strings may be null, in
	 * which case the brand fields are left out of the request.
	 */
	private int categoryId;
	private String title;
	private String brandName;
	private String brandItemCatId;
	private MultiColumnPullToRefreshListView multiColumnPullToRefreshListView;
	
	/**
	 * The last page asked for: load-more moves it forward, a refresh's success sets it back to 1,
	 * a failed load-more steps it back.
	 */
	int currentPage = 1;
	/**
	 * Replaced with a new list on each successful response and read by renderItemsView; null until
	 * the first success.
	 */
	LinkedList<ItemDataObject> itemDataObjects;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		thisActivity = this;
		context = getApplicationContext();
		requestQueue = VolleySingleton.getInstance().getRequestQueue();
		
		categoryId = getIntent().getIntExtra("index_mid_category_id",0);
		title = getIntent().getStringExtra("index_mid_title");
		brandName = getIntent().getStringExtra("brand_name");
		brandItemCatId = getIntent().getStringExtra("brand_itemCat_id");
		
		EhuaApplication.getInstance().getActivityList().add(this);
		
		setContentView(R.layout.activity_index_miditems_layout);
		
		// initView runs after setContentView because it looks up the layout's views and starts the
		// first request.
		initView();
	}
	
	/**
	 * 视图初始化
	 */
	private void initView() {
		titleTextView = (TextView)findViewById(R.id.by_header_txt);
		titleTextView.setText(title);
		
		backView = (RelativeLayout)findViewById(R.id.item_by_top_back_btn);
		backView.setOnClickListener(this);
		
		searchImageButton = (ImageButton)findViewById(R.id.my_mid_search);
		searchImageButton.setOnClickListener(this);
		
		multiColumnPullToRefreshListView = (MultiColumnPullToRefreshListView) findViewById(R.id.baoyou_item_list);
		
		multiColumnPullToRefreshListView.setPullRefreshEnable(true);
		multiColumnPullToRefreshListView.setPullLoadEnable(true);
		multiColumnPullToRefreshListView.setXListViewListener(this);
		multiColumnPullToRefreshListView.setVerticalScrollBarEnabled(false);
		// A fully transparent selector, so tapped cells show no highlight.
		multiColumnPullToRefreshListView.setSelector(new ColorDrawable(0x00000000));
		
		multiColumnPullToRefreshListView.setOnItemClickListener(new PinterestAdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(PinterestAdapterView<?> parent, View view,int position, long id) {
				PinterestListView listView = (PinterestListView)parent;
		    	ItemDataObject itemDataObject = (ItemDataObject) listView.getItemAtPosition(position);
		    	
		    	if(itemDataObject != null){
		    		ItemInfoDO data = (ItemInfoDO)itemDataObject.getData();
		    	}
			}
		});
		
		indexMidItemAdapter = new IndexMidItemAdapter(getApplicationContext(),1);
		
		multiColumnPullToRefreshListView.setAdapter(indexMidItemAdapter);
		
		// The first load goes through the load-more path: page 1 is appended to the empty adapter
		// and the load-more indicator is stopped. If it fails, currentPage drops to 0 and the next
		// load-more asks for page 1 again.
		addItemToContainer(currentPage,2);
	}
	
	/**
	 * Action 1 ends the pull-to-refresh indicator and action 2 ends the load-more indicator. A
	 * refresh's items take the place of the adapter's rows, load-more's are appended. The field
	 * itemDataObjects is rendered here, not the parameter.
	 */
	public void renderItemsView(List<ItemDataObject> itemDataObjectList,int actionType) {
		if(actionType == 1) {
			// Reset so the next load-more asks for page 2 after a refresh of page 1.
			currentPage = 1;
			// Rows are cleared on the adapter's own list before the new page is added, so the
			// refreshed page replaces them instead of following them.
			indexMidItemAdapter.getItemDataObjects().clear();
			indexMidItemAdapter.addData(itemDataObjects);
			indexMidItemAdapter.notifyDataSetChanged();
			multiColumnPullToRefreshListView.stopRefresh();
		}else if(actionType == 2) {
			// Load-more leaves currentPage as onLoadMore set it and only appends the new page
			// after the existing rows.
			multiColumnPullToRefreshListView.stopLoadMore();

			indexMidItemAdapter.addData(itemDataObjects);
			indexMidItemAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 获取列表的商品数据
	 * @param pageNo
	 * @param actionType
	 */
	private void addItemToContainer(int pageNo,final int actionType) {
		String url = MData.url + "openApi/index/getMidItems";
				  
		OkHttpClientUtil.volleyPost(url, getMidReqParams(pageNo),
				new DesVolleyResponseListener() {
				@Override
				public void doResponse() {
					// May be null, which the check below treats as a failed request.
					JSONObject jsonObject = getDesJsonMessage();
					
					try {
						// Only code 200 with a "data" array counts as success. A missing "data"
						// array throws JSONException, which is caught and printed; every failure
						// stops the refresh or load-more indicator.
						if(jsonObject != null && jsonObject.has("code") && jsonObject.getInt("code") == 200){
							//解析商品列表
							itemDataObjects = new LinkedList<>();
							
						  	JSONArray jsonArray = jsonObject.getJSONArray("data");	
						  	
						  	for(int i=0; i<jsonArray.length(); i++){
						  		// getJSONObject throws JSONException for an entry that is not an
						  		// object, which abandons the whole page through the catch below.
						  		JSONObject json = jsonArray.getJSONObject(i);
						  		
						  		if(json != null){
						  			ItemDataObject itemDataObject = parseJsonObject(json);
						  			itemDataObjects.add(itemDataObject);
						  		}
						  	}
						  	
						  	//渲染视图
						  	renderItemsView(itemDataObjects,actionType);
						}else{
							// Example: code 500 shows the failure text followed by ",500", and a
							// null object shows the text alone. A response without "code" makes
							// getInt throw here, which ends in the catch instead.
							ActivityUtil.show(thisActivity, "请求失败" + (jsonObject != null ? "," + jsonObject.getInt("code") : ""));
							stopOnFailure(actionType);
						}
						
						
					} catch (JSONException e) {
					   e.printStackTrace();
					   stopOnFailure(actionType);
					}
				}
		 });
	}
	
	/**
	 * 获取中间商品列表的请求信息
	 * @return
	 */
	private Map<String,String> getMidReqParams(int pageNo){
		Map<String,String> params = new HashMap<String,String>();
		
		params.put("categoryId", String.valueOf(categoryId));
		
		// brandName is URL-encoded as UTF-8 before it goes into the map, so a space becomes "+";
		// UTF-8 is always supported, so the catch does not run in practice.
		if(StringUtils.isNotEmpty(brandName)){
			String encodedBrandName = null;
			try {
				encodedBrandName = URLEncoder.encode(brandName, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			params.put("brandName", encodedBrandName);
		}
		
		if(StringUtils.isNotEmpty(brandItemCatId)){
			params.put("brandItemCatId", brandItemCatId);
		}
		
		params.put("page", String.valueOf(pageNo));
		// Every request asks for 100 items per page, whatever page is requested.
		params.put("pageSize", String.valueOf(100));
		
		return params;
	}
	
	/**
	 * 解析列表中的单个商品的json字符串
	 * @param json
	 * @return
	 * @throws JSONException
	 */
	private ItemDataObject parseJsonObject(JSONObject json) throws JSONException{
		// Returns null only for null input, which the loop's own null check already keeps from
		// reaching here.
		if(json == null){
			return null;
		}
		
		ItemInfoDO itemInfoDO = new ItemInfoDO();
		
		// Each field is copied only when present and not JSON null, so missing fields keep
		// ItemInfoDO's defaults; originalPrice goes into productPrice, nick into name,
		// itemLocation into location and volume into monthlySales.
		if(json.has("title") && !json.isNull("title")) {
			itemInfoDO.setTitle(json.getString("title"));
		}
		
		if(json.has("picUrl") && !json.isNull("picUrl")) {
			itemInfoDO.setPicUrl(json.getString("picUrl"));
		}
		
		if(json.has("price") && !json.isNull("price")) {
			itemInfoDO.setPrice(json.getString("price"));
		}
		
		if(json.has("originalPrice") && !json.isNull("originalPrice")) {
			itemInfoDO.setProductPrice(json.getString("originalPrice"));
		}
		
		if(json.has("nick") && !json.isNull("nick")) {
			itemInfoDO.setName(json.getString("nick"));
		}
		
		if(json.has("itemLocation") && !json.isNull("itemLocation")) {
			itemInfoDO.setLocation(json.getString("itemLocation"));
		}
		
		if(json.has("volume") && !json.isNull("volume")) {
			// The long is turned into an Integer through its decimal text, so 1234L becomes "1234"
			// and then 1234; the value has to fit in an int for Integer.valueOf to accept it.
			Long volume = json.getLong("volume");
			itemInfoDO.setMonthlySales(Integer.valueOf(String.valueOf(volume)));
		}

		ItemDataObject itemDataObject = new ItemDataObject();
		itemDataObject.setData(itemInfoDO);
		
		return itemDataObject;
	}
	
	/**
	 * 列表页面点击事件
	 */
	@Override
	public void onClick(View v) {
		// Only the back button and the search button are registered with this listener in
		// initView.
		switch(v.getId()) {
			case R.id.item_by_top_back_btn:
				finish();
				break;
			case R.id.my_mid_search:
				// Opens the keyword search screen with no extras.
				Intent intent = new Intent(thisActivity, SearchResultKeyWordActivity.class);
				startActivity(intent);
				break;
		}
	}

	/**
	 * Stops the indicator of a request that failed; a failed load-more's page is asked for again
	 * next time.
	 */
	private void stopOnFailure(int actionType) {
		// Example: a load-more of page 3 fails, currentPage drops to 2, and the next onLoadMore
		// asks for page 3 again. A failed refresh leaves currentPage untouched.
		if(actionType == 1) {
			multiColumnPullToRefreshListView.stopRefresh();
		}else {
			currentPage--;
			multiColumnPullToRefreshListView.stopLoadMore();
		}
	}

	/**
	 * 刷新功能
	 */
	public void onRefresh() {
		// A refresh reloads page 1; its items take the place of the list's rows.
		addItemToContainer(1,1);
	}

	/**
	 * 加载更多
	 */
	public void onLoadMore() {
		// Advanced before the request, e.g. from 1 to 2, so a failure has to step it back in
		// stopOnFailure.
		currentPage++;
		addItemToContainer(currentPage,2);
	}
}
