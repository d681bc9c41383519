/*
 * Shows a paged grid of sticker thumbnails fetched from the server and returns the chosen sticker
 * as a full-size bitmap. requestMetas sends one Volley GET per page; its response replaces page
 * from the JSON and adds MetaBean items to datas, which MyAdapter reads directly. Pulling the grid
 * asks for the next page until page.PN reaches page.PageCount. A tap loads the full image with
 * Universal Image Loader and, when loading completes, stores it in DIYActivity.tmpBitmap0 and
 * finishes with RESULT_OK.
 */
package com.selmero.tshirtdiy;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selmero.bean.PageBean;
import com.selmero.data.MData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * @Description: 获得贴纸Activity
 */
public class MetaActivity extends Activity implements View.OnClickListener{

	
	PullToRefreshGridView gridView;
	MyAdapter ada;
	ImageLoader imgloader;
	/**
	 * Shared by the response handler and MyAdapter; each change there is followed by
	 * notifyDataSetChanged.
	 */
	List<MetaBean>  datas = new ArrayList<MetaBean>();
	RequestQueue mRequestQueue;
	/**
	 * Replaced as a whole by each successful response; its PN and PageCount decide whether a pull
	 * asks for another page.
	 */
	PageBean page;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mate_activity);
		((TextView)findViewById(R.id.tv_title)).setText("贴纸选择");
		((Button)findViewById(R.id.btn_right)).setVisibility(View.GONE);
		/*imgLoader初始化*/
		imgloader = ImageLoader.getInstance();		
		gridView = (PullToRefreshGridView)findViewById(R.id.gridView);
		ada = new MyAdapter();
		gridView.setAdapter(ada);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override 
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Fetches the full image at mate_url, unlike the mate_urlsmall thumbnail shown in
				// the grid, and caches it on disk.
				MetaBean meta = (MetaBean) parent.getItemAtPosition(position);
				DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true).build();
				String uri = MData.imgUrl + meta.mate_url;
				imgloader.loadImage(uri, options, new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadImg) {
						// Only completion acts; a failed or cancelled load leaves the screen open
						// with no message.
						DIYActivity.tmpBitmap0 = loadImg;
						setResult(RESULT_OK);
						finish();
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						
					}
				});
			}
		});
		
		gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				// 获得的数据量已超过库的总数量
				if( page.PN >= page.PageCount && page.PageCount != 0 ) {
					gridView.onRefreshComplete();
					Toast.makeText(MetaActivity.this, "没有更多数据!", Toast.LENGTH_SHORT).show();
				}
				else {
					//当前页+1 并刷新数据
					page.PN++;
					requestMetas(page.PN);
				}
			}
		
		});
		
		/*Volley 获取网络数据*/
		mRequestQueue = Volley.newRequestQueue(this);
		mRequestQueue.start();
		// The first page is requested at once; its response arrives later and overwrites page.
		requestMetas(1);
		
		page = new PageBean();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue started in onCreate when the activity is destroyed.
		mRequestQueue.stop();
	}
	
	/**
	 * @Description: 请求指定页的贴纸数据
	 * @param pageNo 页码
	 */
	private void requestMetas(final int pageNo) {
		// Page 2 gives "<serverURL>?InterfaceCode=100111&PN=2".
		String url = String.format("%s?InterfaceCode=%d&PN=%d", MData.serverURL,100111,pageNo);
		/*get请求*/
		StringRequest request = new StringRequest(url, new Response.Listener<String>() {
			
			@Override 
			public void onResponse(String response) {
				try {	
					// The response is read as top-level success and message fields, plus a data
					// object that holds the paging fields and a Details array of stickers.
					JSONObject jo = new JSONObject(response);
					boolean success = jo.optBoolean("success");
					String message = jo.optString("message");
					
					if( !success ) {
						Toast.makeText(MetaActivity.this, message, Toast.LENGTH_SHORT).show();
						// Nothing loaded: the next pull asks for this page again.
						page.PN = pageNo - 1;
						gridView.onRefreshComplete();
					}
					else {
						jo = jo.optJSONObject("data");
						Gson gson = new Gson();
						// 分页信息
						page = gson.fromJson( jo.toString(),
								 new TypeToken<PageBean>(){}.getType() );
						// 贴纸列表
						List<MetaBean> list = gson.fromJson(jo.optString("Details"),
								new TypeToken<List<MetaBean>>(){}.getType());
						/*下拉刷新后清空数据*/
						if( page.PN <= 1 ) {
							// Page 1 or lower replaces the list, and later pages are appended.
							datas.clear();
						}
						datas.addAll(list);
						ada.notifyDataSetChanged();
						gridView.onRefreshComplete();
					}
				} 
				catch (Exception e) {
					// Parse errors are logged; the page is asked for again on the next pull.
					e.printStackTrace();
					page.PN = pageNo - 1;
					gridView.onRefreshComplete();
				}
			}
		}, 
		new Response.ErrorListener() {
			
			@Override 
			public void onErrorResponse(VolleyError error) {
				// On a network or server error, the toast is shown and the refresh indicator is
				// closed so the user can pull for the same page again.
				Toast.makeText(MetaActivity.this, "加载数据失败", Toast.LENGTH_SHORT).show();
				page.PN = pageNo - 1;
				gridView.onRefreshComplete();
			}
		});
		// Volley may answer a repeated URL from its cache.
		request.setShouldCache(true);
		mRequestQueue.add(request);
	}
	
	private List<String> getDatas() {
		List<String> list = new ArrayList<String>();
		return list;
	}
	
	
	/**
	 * Gson fills these by field name from each entry of the Details array; missing fields stay
	 * null.
	 */
	class MetaBean {
		/*id*/
		public String mate_id;
		/*贴纸备注*/
		public String mate_remark;
		/*贴纸名称*/
		public String mate_name;
		/*图片地址*/
		public String mate_url;
		/*图片缩略图地址*/
		public String mate_urlsmall;
		/*分类ID*/
		public String mate_typeid;
		/*分类名称*/
		public String mate_typename;
		/*风格ID*/
		public String mate_styleid;
		/*风格名称*/
		public String mate_stylename;
		/*流行ID*/
		public String mate_fashionid;
		/*流行名称*/
		public String mate_fashionname;
	}
	
	class MyAdapter extends BaseAdapter {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
										.showImageOnFail(R.drawable.img_faild)
										.showImageOnLoading(R.drawable.img_default)
										.cacheInMemory(true)
										.cacheOnDisk(true)
										.build();
		int wid;
		
		@Override 
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView img;

			if( convertView == null ) {
				// Each cell is a third of the grid width tall, so 1080 px gives 360 px. The height
				// is set only when a new ImageView is made, and reused views keep theirs.
				wid = gridView.getWidth()/3;
				img = new ImageView(MetaActivity.this);
				img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, wid);

                img.setLayoutParams(params);
			}
			else {
				img = (ImageView)convertView;
			}

			MetaBean bean = datas.get(position);
			// The thumbnail URL is MData.imgUrl followed by mate_urlsmall.
			String uri = MData.imgUrl+bean.mate_urlsmall;
			imgloader.displayImage(uri, img, options);

			
			return img;
		}
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		// Only the left button is handled; the right button is hidden in onCreate.
		case R.id.btn_left:
			finish();
			break;
		}
	}
	
}
