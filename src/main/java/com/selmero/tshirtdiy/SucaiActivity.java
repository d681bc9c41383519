/*
 * Lets the user pick a material image from a server catalogue and hands it back to the activity
 * that started this one. On creation it fetches the list of material types, adds one clickable
 * view per type to a horizontal row, selects the first and loads page 1 of its materials into a
 * pull-to-refresh grid. Tapping another type reloads page 1 for it, and pulling the grid loads the
 * next page. Tapping a grid item downloads its full image into DIYActivity.tmpBitmap0, returns the
 * item with RESULT_OK and finishes. The shared state is selectTypeView (its tag is the type id),
 * pagebean (the last page received) and the adapter's list.
 */
package com.selmero.tshirtdiy;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selmero.app.EhuaApplication;
import com.selmero.bean.PageBean;
import com.selmero.data.MData;
import com.selmero.model.UserToken;
import com.selmero.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SucaiActivity extends Activity implements View.OnClickListener {
	MyAdapter ada;
	ImageLoader imgLoader;
	PullToRefreshGridView gridView;
	LinearLayout typesLayout;
	/**
	 * The type view currently highlighted; it stays null until the type list arrives, and its
	 * String tag is the id sent to the material request.
	 */
	View selectTypeView;
	ProgressDialog pro;
	/**
	 * Paging info from the latest successful material response; its PN and PageCount drive whether
	 * a pull asks for another page.
	 */
	PageBean pagebean;
	RequestQueue mRequestQueue = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The loader is initialised before the adapter and the click handler call displayImage or
		// loadImage on it.
		imgLoader = ImageLoader.getInstance();
		imgLoader.init(ImageLoaderConfiguration.createDefault(this));

		this.setContentView(R.layout.sucai_activity);
		((TextView) this.findViewById(R.id.tv_title)).setText("素材选择");
		((Button) this.findViewById(R.id.btn_right)).setVisibility(View.GONE);

		gridView = (PullToRefreshGridView) this.findViewById(R.id.gridView1);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				final MateDate mate = (MateDate) parent.getItemAtPosition(position);
				String url = MData.imgUrl + mate.mate_url;
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.cacheOnDisk(true).build();
				// The grid shows the small image, so the full image is downloaded here before
				// anything is returned.
				imgLoader.loadImage(url, options, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						Toast.makeText(SucaiActivity.this, "加载图片失败",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// The bitmap goes back through a static field, while the result intent
						// carries only the selected item.
						DIYActivity.tmpBitmap0 = loadedImage;
						Intent intent = new Intent();
						intent.putExtra("mateData", mate);
						SucaiActivity.this.setResult(RESULT_OK, intent);
						finish();
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						Toast.makeText(SucaiActivity.this, "取消加载",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
		gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				// With no materials shown (none loaded yet, or that request failed), the refresh
				// reloads page 1 of the selected type. Otherwise it asks for the page after the
				// last one loaded. Without a type list there is nothing to load.
				int count = ada.getCount();
				if (selectTypeView == null) {
					gridView.onRefreshComplete();
				} else if (count == 0) {
					String id = (String) selectTypeView.getTag();
					requestMateInfo(id, 1);
				} else {
					if (pagebean.PN >= pagebean.PageCount) {
						gridView.onRefreshComplete();
						Toast.makeText(SucaiActivity.this, "没有更多数据!",
								Toast.LENGTH_SHORT).show();
						return;
					}
					String id = (String) selectTypeView.getTag();
					requestMateInfo(id, pagebean.PN + 1);
				}
			}
		});
		// The adapter is created before requestType runs, because that response's first-type load
		// and every later refresh read ada.
		ada = new MyAdapter();
		this.gridView.setAdapter(ada);

		typesLayout = (LinearLayout) this.findViewById(R.id.layout);

		mRequestQueue = Volley.newRequestQueue(this);
		mRequestQueue.start();
		requestType();
	}

	void requestType() {
		String url = String
				.format("%s?InterfaceCode=%d", MData.serverURL, 100102);
		JsonObjectRequest jor = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject response) {
						boolean success = response.optBoolean("success");
						String message = response.optString("message");
						if (!success) {
							Toast.makeText(SucaiActivity.this, "获取素材类型失败!",
									Toast.LENGTH_SHORT).show();
						} else {
							Gson gson = new Gson();
							List<MateType> datas = gson.fromJson(
									response.optString("data"),
									new TypeToken<List<MateType>>() {
									}.getType());
							int i = 0;
							for (MateType type : datas) {
								LinearLayout layout = (LinearLayout) getLayoutInflater()
										.inflate(R.layout.sucai_typeitem, null);
								layout.setOnClickListener(typeOnClick);
								layout.setTag(type.prty_id);
								layout.setClickable(true);
								TextView tv = (TextView) layout
										.findViewById(R.id.tv);
								tv.setText(type.prty_name);
								typesLayout.addView(layout);
								// the first type starts out selected and loaded
								if (i++ == 0) {
									selectTypeView = layout;
									layout.setSelected(true);
									requestMateInfo(type.prty_id, 1);
								}

							}

						}
					}

				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(SucaiActivity.this, "获取数据失败!",
								Toast.LENGTH_SHORT).show();
					}

				});

		// Volley may answer a repeated request from its cache, so the same type list can be reused
		// without a new round trip.
		jor.setShouldCache(true);
		mRequestQueue.add(jor);
	}

	/**
	 * Fetches one page of materials for a type. Page 1 replaces the grid contents and any later
	 * page is appended, which is how switching type clears the old items.
	 */
	void requestMateInfo(String id, int pn) {
		String url = String.format(
				"%s?InterfaceCode=%d&typeid=%s&PN=%d", MData.serverURL,
				100104, id, pn);
		JsonObjectRequest jor = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject response) {
						// The refresh indicator is stopped on success, on a server-side failure
						// and in the error listener, so a pull never stays spinning.
						gridView.onRefreshComplete();
						boolean success = response.optBoolean("success");
						String message = response.optString("message");
						if (!success) {
							Toast.makeText(SucaiActivity.this, message,
									Toast.LENGTH_SHORT).show();
						} else {
							Gson gson = new Gson();

							JSONObject jo = response.optJSONObject("data");
							// The same data object is parsed twice: once as the paging header and
							// once for its Details array of items.
							pagebean = gson.fromJson(jo.toString(),
									new TypeToken<PageBean>() {
									}.getType());
							List<MateDate> datas = gson.fromJson(
									jo.optString("Details"),
									new TypeToken<List<MateDate>>() {
									}.getType());
							// This uses the page number the server returns, not the pn that was
							// asked for. For example, with PN 2 of PageCount 3 the next pull
							// requests 3, and a pull after that only shows the toast.
							if (pagebean.PN == 1) {
								ada.datas.clear();
							}
							ada.datas.addAll(datas);
							ada.notifyDataSetChanged();
						}
					}

				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						gridView.onRefreshComplete();
						Toast.makeText(SucaiActivity.this, error.getMessage(),
								Toast.LENGTH_SHORT).show();
					}
				}) {
			// Session headers are added only when a user token exists and both its user id and
			// token are non-empty. Otherwise only the content type is sent.
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Content-Type", "application/json");
				UserToken userToken = EhuaApplication.getInstance()
						.getUserToken();
				if (userToken != null
						&& StringUtils.isNotEmpty(userToken.getUserId())
						&& StringUtils.isNotEmpty(userToken.getToken())) {
					headers.put("sessionid", userToken.getToken());
					headers.put("userid", userToken.getUserId());
					headers.put("Cookie",
							"JSESSIONID=" + userToken.getToken());
				}
				return headers;
			}

		};

		jor.setShouldCache(true);
		mRequestQueue.add(jor);
	}

	/**
	 * Clicking the type that is already selected does nothing. Any other type moves the highlight
	 * and reloads from page 1. selectTypeView is non-null here, because a type view can only be
	 * clicked after the type response has set it.
	 */
	View.OnClickListener typeOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v != selectTypeView) {
				selectTypeView.setSelected(false);
				selectTypeView = v;
				selectTypeView.setSelected(true);
				String id = (String) v.getTag();
				requestMateInfo(id, 1);
			}
		}
	};

	/**
	 * Backs the grid with the list filled by requestMateInfo. Its display options show placeholder
	 * drawables while loading and on failure, and cache in memory and on disk.
	 */
	class MyAdapter extends BaseAdapter {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.img_faild)
				.showImageOnLoading(R.drawable.img_default)
				.cacheInMemory(true).cacheOnDisk(true).build();
		public List<MateDate> datas = new ArrayList<MateDate>();

		public MyAdapter() {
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imgV;
			if (convertView == null) {
				imgV = new ImageView(SucaiActivity.this);
				imgV.setBackgroundColor(0xff0000);
				imgV.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// Cells are square and half the grid's width, so a 720 px wide grid gives 360×360
				// cells. The size is fixed when the view is first created and kept when the view
				// is recycled.
				int w = gridView.getWidth() / 2;
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(w, w);
				imgV.setLayoutParams(lp);

			} else {
				imgV = (ImageView) convertView;
			}
			MateDate md = datas.get(position);
			String url = MData.imgUrl + md.mate_urlsmall;
			// Recycled views are rebound to the new item's small image URL.
			imgLoader.displayImage(url, imgV, options);

			return imgV;
		}

	}

	@Override
	public void onClick(View v) {

		// Only the left title-bar button is handled; any other view id falls through without
		// effect.
		switch (v.getId()) {
		case R.id.btn_left:
			this.finish();
			break;
		}
	}

}
