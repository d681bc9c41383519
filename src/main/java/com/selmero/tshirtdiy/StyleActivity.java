/*
 * Shows a grid of styles loaded page by page from the server, with a right-hand drawer of filter
 * properties, and hands a chosen style back to the calling activity. onCreate wires the views and
 * starts requestStyles and requestProperty together. Each pull bumps pageInfo.PN and calls
 * requestStyles, whose reply goes through responseData to append rows. Tapping a drawer property
 * slides in a submenu (DragTask) filled from cached items or from requestPropertyItems. Confirming
 * the submenu copies its choices into DrawerAdapter, and confirming the drawer rebuilds params and
 * reloads from page 1. A grid tap fetches that style's images, then setResult and finish return
 * it.
 */
package com.selmero.tshirtdiy;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.selmero.bean.PageBean;
import com.selmero.bean.StyleBean;
import com.selmero.bean.StyleBean.Item;
import com.selmero.data.AsyncHttpServer;
import com.selmero.data.HttpBean;
import com.selmero.data.MData;
import com.selmero.utils.FileUtils;
import com.selmero.utils.ImgUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The activity itself is the click listener for the drawer's cancel and confirm buttons and the
 * item listener for the drawer's property list.
 */
public class StyleActivity extends Activity implements OnClickListener,OnItemClickListener{
	RequestQueue mRequestQueue=null;	
	
	PullToRefreshGridView gridView;
	ImageLoader imgLoader;
	DrawerLayout mDrawerLayout;
	LinearLayout layoutMenuSub;
	TextView submenuTvCancel,submenuTvSure,submenuTvTitle;
	ListView submenuList;
	ListView lv_drawer;
	PropertyItemAdapter submenuAda;
	/**
	 * Shared by requestStyleDetail and requestProperty; requestPropertyItems dismisses whichever
	 * dialog this field last pointed to.
	 */
	ProgressDialog pro;
	/**
	 * Set on a grid tap before the detail request goes out, because the detail reply fills its
	 * imgs and returns this object as the result extra.
	 */
	StyleBean selectedStyle;
	MyAdapter ada;
	DrawerAdapter dAda;
	/**
	 * Backs MyAdapter; responseData clears it only when the server reports page 1, otherwise it
	 * appends.
	 */
	List<StyleBean> datas=new ArrayList<StyleBean>();
	/**
	 * PN is the page last requested and PageCount the total; responseData replaces the whole
	 * object with the server's page on each success.
	 */
	PageBean pageInfo=new PageBean();
	String[] titleList={"流行元素","领型","颜色","价格","人群","袖型","尺码","图案","风格","材质","上市时间","版型","性别"};
	/**
	 * Query suffix appended verbatim after PN, so it must carry its own separators; the empty
	 * string means no filter.
	 */
	String params="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.style_activity);
		TextView tv=(TextView) findViewById(R.id.tv_title);
		tv.setText("款式选择");
		Button btn=(Button) findViewById(R.id.btn_right);
		btn.setText("筛选");
		
		mDrawerLayout=(DrawerLayout) findViewById(R.id.drawer_layout);
		// Locked closed so a swipe cannot open the drawer; onClick still opens it with openDrawer.
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		
		lv_drawer=(ListView) findViewById(R.id.lv_drawer);
		dAda= new DrawerAdapter();
		lv_drawer.setAdapter(dAda);		
		
		lv_drawer.setOnItemClickListener(this);
		
		findViewById(R.id.tv_Dcancel).setOnClickListener(this);
		findViewById(R.id.tv_Dsure).setOnClickListener(this);
		
		imgLoader=ImageLoader.getInstance();
		imgLoader.init(ImageLoaderConfiguration.createDefault(this));
		
		gridView=(PullToRefreshGridView) findViewById(R.id.grivView);
		ada = new MyAdapter();
		gridView.setAdapter(ada);
		gridView.setOnRefreshListener(new OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				// PageCount 0 is treated as unknown, so loading goes on. Example: PN=3,
				// PageCount=3 shows the "no more" toast; PN=2 becomes 3 and requests again.
				if(pageInfo.PN>=pageInfo.PageCount&&pageInfo.PageCount!=0){
					gridView.onRefreshComplete();
					Toast.makeText(StyleActivity.this, "没有更多数据!", Toast.LENGTH_SHORT).show();
				}else{
					
					// PN is bumped before the request is sent. responseData then overwrites
					// pageInfo with the page the server reports, or a failure steps PN back.
					pageInfo.PN++;
					requestStyles();
				}
			}
		});
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				StyleBean bean=datas.get(position);
				selectedStyle=bean;
				
				// selectedStyle is assigned first because the detail reply reads it.
				requestStyleDetail(bean.prin_id);
			}
		});
		layoutMenuSub=(LinearLayout) findViewById(R.id.layout_menusub);
		submenuTvCancel=(TextView) layoutMenuSub.findViewById(R.id.tv_cancel);
		submenuTvCancel.setOnClickListener(submenuListener);
		submenuTvSure=(TextView) layoutMenuSub.findViewById(R.id.tv_sure);
		submenuTvSure.setOnClickListener(submenuListener);
		submenuTvTitle=(TextView) layoutMenuSub.findViewById(R.id.tv_title);
		submenuList=(ListView) layoutMenuSub.findViewById(R.id.menusub_listview);
		submenuAda=new PropertyItemAdapter();
		submenuList.setAdapter(submenuAda);
		submenuList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				submenuAda.setChecked(view,position);
			}
		});
		mRequestQueue=Volley.newRequestQueue(this);
		mRequestQueue.start();
		
		// Both requests run at once; only requestProperty shows a spinner here.
		requestStyles();
		requestProperty();
	}
	/**
	 * Cancel just slides the submenu out. Confirm also copies the submenu's working list into the
	 * drawer row picked by selectIndex.
	 */
	OnClickListener submenuListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
				int id=v.getId();
				if(id==R.id.tv_cancel){
					dragMenuSub();
				}else if(id==R.id.tv_sure){
					dragMenuSub();
					dAda.setPropertyItems(submenuAda.datas,dAda.selectIndex);
				}
		}
	};
	private void requestStyles(){
		// Falls back to page 1 only when pageInfo is null; otherwise it asks for the PN already
		// bumped by the pull or reset by the drawer.
		int pageNo=pageInfo==null?1:pageInfo.PN;
		final String url=String.format("%s?InterfaceCode=%d&PN=%d%s", MData.serverURL,100105,pageNo,params);
		Log.i("styleurl", url);
		JsonObjectRequest request=new JsonObjectRequest(url,null,new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.i("style", response.toString());
				responseData(response);
			}
		},new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(StyleActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
				// Nothing loaded: the next pull asks for this page again.
				pageInfo.PN--;
				gridView.onRefreshComplete();
			}
		});
		mRequestQueue.add(request);
	}
	private void requestStyleDetail(final String styleid){
		pro=new ProgressDialog(this);
		pro.setMessage("请稍等...");
		pro.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pro.show();
		// Only a success reply with a non-empty list finishes the screen; an empty list shows the
		// maintenance toast and the user stays here.
		final String url=String.format("%s?InterfaceCode=%d&productid=%s", MData.serverURL,100106,styleid);
		JsonObjectRequest request=new JsonObjectRequest(url, null,new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				pro.dismiss();
				Log.i("style", response.toString());
				boolean success=response.optBoolean("success");
				String message=response.optString("message");
				if(!success){
					Toast.makeText(StyleActivity.this, message, Toast.LENGTH_SHORT).show();
				}else{
					Gson gson=new Gson();
					// The data field is read as a string and parsed by Gson as a JSON array of
					// Item.
					List<Item> itemList=gson.fromJson(response.optString("data"), new TypeToken<List<Item>>(){}.getType());
					if(itemList!=null&&itemList.size()!=0){
						selectedStyle.imgs=itemList;
						Intent data=new Intent();
						data.putExtra("data", selectedStyle);
						setResult(RESULT_OK,data);
						finish();
					}else{
						Toast.makeText(StyleActivity.this, "此款式正在维护中!", Toast.LENGTH_SHORT).show();
					}
				}
			}
		},new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				pro.dismiss();
				Toast.makeText(StyleActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		mRequestQueue.add(request);
	}
	 
	/**
	 * Loads the drawer's property rows; each success replaces the whole list.
	 */
	private void requestProperty(){
		pro=new ProgressDialog(this);
		pro.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pro.show();
		final String url=String.format("%s?InterfaceCode=%d", MData.serverURL,100109);
		JsonObjectRequest request=new JsonObjectRequest(url, null,new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				pro.dismiss();
				boolean success=response.optBoolean("success");
				String message=response.optString("message");
				if(!success){
					Toast.makeText(StyleActivity.this, message, Toast.LENGTH_SHORT).show();
				}else{
					Gson gson=new Gson();
					List<PropertyBean> itemList=gson.fromJson(response.optString("data"), new TypeToken<List<PropertyBean>>(){}.getType());
					// Clearing before addAll keeps a repeated load from duplicating rows.
					dAda.datas.clear();
					dAda.datas.addAll(itemList);
					dAda.notifyDataSetChanged();
				}
			}
		},new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				pro.dismiss();
				Toast.makeText(StyleActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		mRequestQueue.add(request);
	}
	/**
	 * id names the property; it also goes to setNewDatas, which uses it to choose single-select
	 * mode. The fetched items are not stored in the drawer until the submenu is confirmed.
	 */
	private void requestPropertyItems(final String id){
		final String url=String.format("%s?InterfaceCode=%d&filename=%s", MData.serverURL,100110,id);
		JsonObjectRequest request=new JsonObjectRequest(url, null,new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// No dialog is created by this request; this dismisses the one pro last
				// referenced.
				pro.dismiss();
				boolean success=response.optBoolean("success");
				String message=response.optString("message");
				if(!success){
					Toast.makeText(StyleActivity.this, message, Toast.LENGTH_SHORT).show();
				}else{
					Gson gson=new Gson();
					
					List<PropertyItemBean> itemList=gson.fromJson(response.optString("data"), new TypeToken<List<PropertyItemBean>>(){}.getType());
					submenuAda.setNewDatas(itemList,id);
				}
			}
		},new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				pro.dismiss();
				Toast.makeText(StyleActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		mRequestQueue.add(request);
	}
	/**
	 * On failure it rolls PN back so the same page can be pulled again. On success it parses data
	 * into a PageBean, clears the grid for page 1 and appends Details.
	 */
	void responseData(JSONObject response){
		boolean success=response.optBoolean("success");
		String message=response.optString("message");
		if(!success){
			Toast.makeText(StyleActivity.this, message, Toast.LENGTH_SHORT).show();
			pageInfo.PN--;
			gridView.onRefreshComplete();
		}else{
			JSONObject jo=response.optJSONObject("data");
			Gson gson=new Gson();
			PageBean page=gson.fromJson(jo.toString(), PageBean.class);
			// Example: after the drawer's confirm sets PN=1 with new params, the old rows are
			// dropped; pages 2 and later append.
			if(page.PN==1){
				datas.clear();	
			}
			List<StyleBean> list=gson.fromJson(jo.optString("Details"), new TypeToken<List<StyleBean>>(){}.getType());
			// The next pull starts from the server's PN and PageCount, not from the local guess.
			pageInfo=page;
			datas.addAll(list);
			ada.notifyDataSetChanged();
			gridView.onRefreshComplete();
		}
	}
	// Slides the submenu panel in or out by stepping its left margin
	class DragTask extends AsyncTask<Void, Integer, String>{
		LinearLayout.LayoutParams params;
		int speed;
		int closedMargin;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			params=(LinearLayout.LayoutParams) layoutMenuSub.getLayoutParams();
			// The panel is fully hidden when its left margin equals minus its width.
			closedMargin=-layoutMenuSub.getWidth();
			// The direction comes from the current margin. Example, width 300: at -300 it steps
			// +10 to 0 in 30 steps; at 0 it steps -10 back to -300.
			if(params.leftMargin<0){
				speed=10;
			}else{
				speed=-10;
			}
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
		@Override
		protected String doInBackground(Void... p) {
			// Runs off the UI thread; it only changes the shared params object and clamps it to
			// the range closedMargin..0.
			do{
				params.leftMargin+=speed;
				if(params.leftMargin>=0){
					params.leftMargin=0;
				}else if(params.leftMargin<=closedMargin){
					params.leftMargin=closedMargin;
				}
				publishProgress(0);
				// The check comes after publishProgress so the clamped end position is applied
				// before the loop stops.
				if(params.leftMargin==0||params.leftMargin==closedMargin){
					break;
				}
				try {
					// A 3 ms pause between 10-pixel steps sets the slide speed.
					Thread.sleep(3);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}while(true);
			return null;
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// setLayoutParams touches the view, so it runs here on the UI thread rather than in
			// doInBackground.
			layoutMenuSub.setLayoutParams(params);
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_right:
			mDrawerLayout.openDrawer(Gravity.RIGHT);
			break;
		case R.id.tv_Dcancel:
			mDrawerLayout.closeDrawers();
			break;
		case R.id.tv_Dsure:
			mDrawerLayout.closeDrawers();
			// Resetting to page 1 makes responseData clear the grid. params is then rebuilt from
			// every property's items.
			pageInfo.PN=1;
			params=dAda.getUrlParams();
			requestStyles();
			break;
		}
	}
	public class DrawerAdapter extends BaseAdapter{
		public List<PropertyBean> datas=new ArrayList<PropertyBean>();
		/**
		 * Stays -1 until a property row is clicked; the submenu's confirm writes into the row at
		 * this index.
		 */
		int selectIndex=-1;
		/**
		 * The 42dp height of the clear row, converted to pixels for this screen.
		 */
		int hei=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42, getResources().getDisplayMetrics());
		/**
		 * Concatenates each property's formatUrlParams in drawer order into the suffix that
		 * requestStyles appends.
		 */
		public String getUrlParams(){
			StringBuffer buf=new StringBuffer();
			for(PropertyBean item:datas){
				buf.append(item.formatUrlParams());
			}
			return buf.toString();
		}
		/**
		 * Unchecks every cached item, but params and the grid stay as they are until the drawer's
		 * confirm is pressed.
		 */
		public void clearFilter(){
			for(PropertyBean bean:datas){
				if(bean.items==null||bean.items.size()==0)
					continue;
				for(PropertyItemBean item:bean.items){
					if(item.isChecked){
						item.isChecked=false;
					}
				}
			}
			notifyDataSetChanged();
		}
		// One extra row at the end for the "clear" entry
		@Override
		public int getCount() {
			// Returns 0 while no properties are loaded, so the clear row only appears with real
			// rows.
			return datas.size()==0?0:datas.size()+1;
		}
		@Override
		public Object getItem(int position) {
			// The extra last position has no bean and returns null.
			return position==datas.size()?null:datas.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		/**
		 * The items are copied into a new list, so later changes to the submenu do not leak into
		 * the drawer. position is selectIndex, which stays -1 until a property row has been
		 * clicked.
		 */
		public void setPropertyItems(List<PropertyItemBean> items,int position){
			List<PropertyItemBean> list=new ArrayList<PropertyItemBean>();
			list.addAll(items);
			datas.get(position).items=list;
			notifyDataSetChanged();
		}
		public List<PropertyItemBean> getPropertyItems(int position){
			return datas.get(position).items;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view=null;
			// The clear row is a TextView built fresh on each call, ignoring convertView.
			if(position==datas.size()){
				AbsListView.LayoutParams params=new AbsListView.LayoutParams(parent.getWidth(), hei);
				TextView tv= new TextView(StyleActivity.this);
				view=tv;
				tv.setText("清空选项");
				tv.setTextColor(getResources().getColor(R.color.green1));
				tv.setGravity(Gravity.CENTER);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				tv.setLayoutParams(params);
			}else{
				LinearLayout layout=(LinearLayout) getLayoutInflater().inflate(R.layout.item_list_drawer, null);
				TextView title=(TextView) layout.findViewById(R.id.tv_title);
				TextView tv_all=(TextView) layout.findViewById(R.id.tv_all);
				PropertyBean item=(PropertyBean) getItem(position);
				title.setText(item.prab_fileMemo);
				tv_all.setText(item.getItemsName());	
				view=layout;
			}
			return view;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The index one past the last property is the clear row.
		if(position==dAda.datas.size()){
			dAda.clearFilter();
		}else{
			dragMenuSub();
			// The submenu is emptied first so items from a previously opened property do not show
			// while a request is pending.
			submenuAda.datas.clear();
			submenuAda.notifyDataSetChanged();
			dAda.selectIndex=position;
			PropertyBean bean=(PropertyBean) parent.getItemAtPosition(position);
			submenuTvTitle.setText(bean.prab_fileMemo);
			// Cached items are reused without a network call; otherwise they are fetched by the
			// property's file name.
			if(bean.items!=null&&bean.items.size()>0){
				submenuAda.setNewDatas(bean.items,bean.prab_fileName);
			}else{
				requestPropertyItems(bean.prab_fileName);
			}
		}
	}
	/**
	 * In the background, fetches the style's image list through AsyncHttpServer. It then loads the
	 * first image synchronously and saves it to FileUtils.modelDir() under that image's prpi_id
	 * before returning the style as the result.
	 */
	class GetDatatask extends AsyncTask<Void, Void, String>{
		ProgressDialog pro;
		@Override
		protected void onPreExecute() {
			pro=new ProgressDialog(StyleActivity.this);
			pro.setMessage("初始化中...");
			pro.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pro.show();
		}
		@Override
		protected String doInBackground(Void... params) {
			String res=null;
			String url=String.format("%s?InterfaceCode=%d&styleid=%s", MData.serverURL,100106,selectedStyle.prin_id);
			HttpBean bean=AsyncHttpServer.getInstance().getData(url);
			if(!bean.success){
				res="false";
			}else{
				List<Item> list=new Gson().fromJson(bean.content, new TypeToken<List<Item>>(){}.getType());
				selectedStyle.imgs=list;
				// Only the first image is downloaded, so the list must have at least one entry.
				String pic=selectedStyle.imgs.get(0).prpi_pic;
				String imgUrl=String.format("%s%s", MData.serverURL,pic);
				Bitmap bitmap=imgLoader.loadImageSync(imgUrl);
				ImgUtils.saveBitmapToFile(bitmap, new File(FileUtils.modelDir(),selectedStyle.imgs.get(0).prpi_id));
				res="true";
			}
			return res;
		}
		@Override
		protected void onPostExecute(String result) {
			pro.hide();
			// doInBackground reports failure as the string "false"; any other result returns the
			// style.
			if(result.equals("false")){
				Toast.makeText(StyleActivity.this, "初始化数据失败!", Toast.LENGTH_SHORT).show();
			}else{
				Intent data=new Intent();
				data.putExtra("data", selectedStyle);
				setResult(RESULT_OK,data);
				finish();
			}
		}
	}
	/**
	 * Same actions as submenuListener, keyed on the same two view ids.
	 */
	public void onMenuSubClick(View v){
		switch(v.getId()){
		case R.id.tv_cancel:
			dragMenuSub();
			break;
		case R.id.tv_sure:
			dragMenuSub();
			List<PropertyItemBean> list=submenuAda.datas;
			dAda.setPropertyItems(list,dAda.selectIndex);
			break;
		}
	}
	/**
	 * Each call starts a new DragTask whose direction depends on where the panel is now.
	 */
	private void dragMenuSub(){
		Log.i("style", "dragMenuSub");
		new DragTask().execute();
	}
	/**
	 * Holds a working copy of one property's items while the submenu is open.
	 */
	class PropertyItemAdapter extends BaseAdapter{
		List<PropertyItemBean> datas=new ArrayList<PropertyItemBean>();
		/**
		 * Counts checked items; setChecked refuses to check more than 5.
		 */
		int countChecked=0;
		boolean isSingleMode=false;
		/**
		 * Copies each item field by field, so toggling in the submenu does not change the drawer's
		 * cached beans until confirm replaces them.
		 */
		public void setNewDatas(List<PropertyItemBean> list,String pid){
			countChecked=0;
			datas.clear();
			for(PropertyItemBean item:list){
				PropertyItemBean b=new PropertyItemBean();
				b.prab_id=item.prab_id;
				b.prab_fileMemo=item.prab_fileMemo;
				b.prab_fileName=item.prab_fileName;
				b.prab_name=item.prab_name;
				b.prab_sort=item.prab_sort;
				b.isChecked=item.isChecked;
				datas.add(b);
				if(b.isChecked){
					countChecked++;
				}
			}
			notifyDataSetChanged();
			// Properties "1" and "2" allow only a single selection
			if("1".equals(pid)||"2".equals(pid)){
				isSingleMode=true;
			}else{
				isSingleMode=false;
			}
		}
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
		public void setChecked(View v,int position){
			// The new state is the opposite of the item's current state.
			boolean isChecked=!datas.get(position).isChecked;
			// Only checking is capped. With 5 already checked, a sixth is refused with a toast;
			// unchecking always goes through.
			if(isChecked&&countChecked>=5){
				Toast.makeText(StyleActivity.this, "筛选个数不能超过5个!", Toast.LENGTH_SHORT).show();
				return;
			}
			if(isChecked){
				countChecked++;
			}else{
				countChecked--;
			}
			datas.get(position).isChecked=isChecked;
			// In single-select mode, checking one item unchecks every other item.
			if(isSingleMode){
				for(int i=0;i<datas.size();i++){
					if(datas.get(i).isChecked&&i!=position){
						datas.get(i).isChecked=false;
					}
				}
				countChecked=1;
			}
			notifyDataSetChanged();
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView=getLayoutInflater().inflate(R.layout.item_list_drawer_sub, null);
			}
			TextView tv=(TextView) convertView.findViewById(R.id.tv_title);
			ImageView img=(ImageView) convertView.findViewById(R.id.img);
			PropertyItemBean item=(PropertyItemBean) getItem(position);
			tv.setText(item.prab_name);
			// Both views take the selected state from the item's checked flag.
			tv.setSelected(item.isChecked);
			img.setSelected(item.isChecked);
			return convertView;
		}
		
	}
	/**
	 * Fills the grid cells from the activity's datas list.
	 */
	class MyAdapter extends BaseAdapter{
		/**
		 * Images are cached in memory and on disk, decoded as RGB_565 (2 bytes per pixel instead
		 * of 4) and scaled to the exact view size.
		 */
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheOnDisk(true)
		.cacheInMemory(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.build();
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
			if(convertView==null){
				convertView=getLayoutInflater().inflate(R.layout.style_item, null);
			}
			ImageView img=(ImageView) convertView.findViewById(R.id.img1);
			TextView tv1=(TextView) convertView.findViewById(R.id.tv1);
			TextView tv2=(TextView) convertView.findViewById(R.id.tv2);
			StyleBean bean=datas.get(position);
			tv1.setText(bean.prin_title);
			// Two decimals, e.g. a price of 59.9 shows as ¥59.90.
			tv2.setText(String.format("¥%.2f",bean.prin_price2));
			// The picture path is appended directly to MData.imgUrl with no separator added.
			String url=String.format("%s%s", MData.imgUrl,bean.prin_picUrl);
			imgLoader.displayImage(url, img, options);
			return convertView;
		}
		
	}
	
}
