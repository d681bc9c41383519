/*
 * Lists the cities from CityData with fast scroll and a search box, and returns the chosen city to
 * MainActivity. Each text change cancels any unfinished SearchListTask and starts a new one. The
 * task matches the query against every city on a background thread. Back on the UI thread, it
 * copies its matches into filterList, sets inSearchMode, and installs an adapter over either
 * filterList or the full contactList. A tap reads the item at that position from whichever list
 * the adapter shows, stores the city name in the application, and starts MainActivity with the
 * name, its index value and a screen id.
 */
package com.selmero.tshirtdiy.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.selmero.adapter.CityAdapter;
import com.selmero.app.EhuaApplication;
import com.selmero.constant.CityData;
import com.selmero.model.CityItem;
import com.selmero.tshirtdiy.R;
import com.selmero.widget.citylist.ContactItemInterface;
import com.selmero.widget.citylist.ContactListViewImpl;

import java.util.ArrayList;
import java.util.List;

public class CityListActivity extends Activity implements TextWatcher {
	private final static String TAG = "CityListActivity";
	private Context context = this;
	private ContactListViewImpl listview;
	List<ContactItemInterface> contactList;
	List<ContactItemInterface> filterList;
	private EditText searchBox;
	private String searchString;
	private Object searchLock = new Object();
	boolean inSearchMode = false;
	private SearchListTask curSearchTask = null;
	/**
	 * Read from the "to" extra, so it can be null. The constant-first equals calls below handle
	 * that by matching neither case.
	 */
	private String jumpTo="";
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EhuaApplication.getInstance().getActivityList().add(this);
		jumpTo = this.getIntent().getStringExtra("to");

		setContentView(R.layout.activity_citylist_layout);
		filterList = new ArrayList<ContactItemInterface>();
		contactList = CityData.getSampleContactList();
		final CityAdapter adapter = new CityAdapter(this, R.layout.city_item, contactList);
		listview = (ContactListViewImpl) findViewById(R.id.listview);
		listview.setFastScrollEnabled(true);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView parent, View view, int position,long id) {
				// The clicked position is valid only for the list the current adapter was built
				// from, so this choice must follow inSearchMode.
				List<ContactItemInterface> searchList;
				if(inSearchMode){
					searchList=filterList;
				}else{
					searchList=contactList;
				}
				String cityName = searchList.get(position).getDisplayInfo();
				String cityIndex = searchList.get(position).getItemForIndex();
				EhuaApplication.getInstance().setSelectCity(cityName);
				Bundle data = new Bundle(); 
				data.putString("cityName", cityName);
				data.putString("cityIndex", cityIndex);
				// When neither name matches, no "to" int is put in the bundle.
				if("QuanziIndexActivity".equals(jumpTo)){
					data.putInt("to", R.string.activity_name_of_comminity);
				}else if("IndexActivity".equals(jumpTo)){
					data.putInt("to", R.string.activity_name_of_index);
				}
				Intent i = new Intent(context, MainActivity.class);
				i.putExtras(data);
				startActivity(i);
				finish();
			}});
		searchBox=(EditText) this.findViewById(R.id.input_search_query);
		searchBox.addTextChangedListener(this);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Trimming and uppercasing here means " bei " is searched as "BEI".
		searchString = searchBox.getText().toString().trim().toUpperCase();

		//取消之前正在运行的搜索任务
		if(curSearchTask != null && curSearchTask.getStatus() != AsyncTask.Status.FINISHED) {
			try {
				// A cancelled task never reaches onPostExecute, so its results are never shown.
				curSearchTask.cancel(true);
			} catch(Exception e) {
				Log.i(TAG, "Fail to cancel running search task");
			}
		}

		//开启一个新的异步任务进行搜索
		curSearchTask = new SearchListTask();
		// Only the newest task can deliver results, since any earlier unfinished one was cancelled
		// above.
		curSearchTask.execute(new String[]{searchString});
	}
	
	/**
	 * 后台运行的异步任务,用于搜寻并返回搜索结果,
	 * doInBackground()运行在后台,但不能直接更新主UI线程(界面)
	 * onPostExecute()再次运行在主UI界面
	 * 参数1用于doInBackground函数的参数输入,参数2用于显示doInBackground进程的执行状态
	 * 参数3用于onPostExecute的输入
	 * @see {@link #doInBackground(Object...)}
	 * @see {@link #onPostExecute(Object)}
	 */
	private class SearchListTask extends AsyncTask<String, Void, String> {
		/** This search's results and mode; onPostExecute hands them to filterList and inSearchMode on the UI thread. */
		private final List<ContactItemInterface> found = new ArrayList<ContactItemInterface>();
		private boolean searching;
		
		@Override
		protected String doInBackground(String... queryStr) {
		
			String query = queryStr[0];
			// An empty query leaves found empty and searching false, which makes onPostExecute
			// restore the full list.
			searching = (query.length() > 0);

			if(searching) {

				for(ContactItemInterface listItem : contactList) {
					CityItem cityItem = (CityItem) listItem;
					// Only the full name is uppercased before the comparison, while the nick name
					// is compared as stored against the uppercased query. For example, the query
					// BEI matches a full name of Beijing through BEIJING.
					boolean asciiResult = cityItem.getFullName().toUpperCase().indexOf(query) > -1;
					boolean unicodeResult = cityItem.getNickName().indexOf(query) > -1;

					// Use 'or' to determine match or not
					if(!(asciiResult || unicodeResult))
						continue;
					found.add(listItem);
				}
			}
			return null;
		}
		
		//该函数,运行在主UI进程,可更新UI线程
		@Override
		protected void onPostExecute(String nullString) {
			synchronized (searchLock) {
				filterList.clear();
				filterList.addAll(found);
				inSearchMode = searching;
				if(inSearchMode) {
					final CityAdapter adapter = new CityAdapter(context, R.layout.city_item, filterList);	
					adapter.setInSearchMode(true);
					listview.setInSearchMode(true);
					listview.setAdapter(adapter);
				} else {
					// A fresh adapter over contactList replaces the search adapter, so list
					// positions line up with contactList again.
					final CityAdapter adapter = new CityAdapter(context, R.layout.city_item, contactList);
					adapter.setInSearchMode(false);
					listview.setInSearchMode(false);
					listview.setAdapter(adapter);
				}
			}

			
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
