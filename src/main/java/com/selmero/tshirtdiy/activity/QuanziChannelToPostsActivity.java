/*
 * Shows one channel's header info and its posts in a multi-column pull-to-refresh list. The
 * channel arrives as the "channelDo" intent extra; onCreate fills the header views from it, sets
 * up the list and then loads page 1. addItemToContainer posts a page request of 20 to content/list
 * and parses the reply into itemDataObjects, and renderItemsView either replaces (refresh) or
 * appends (load more) the adapter's items. currentPage is shared by onLoadMore, the failure path
 * of the request and refresh. Tapping a post opens QuanziPostDetailListActivity, and the upload
 * button opens the post writer or, when not logged in, the login screen.
 */
package com.selmero.tshirtdiy.activity;

import android.content.Context;
import com.selmero.data.MData;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.selmero.adapter.QuanzChannelPostListAdapter;
import com.selmero.app.EhuaApplication;
import com.selmero.data.DesVolleyResponseListener;
import com.selmero.model.ItemDataObject;
import com.selmero.model.PostDO;
import com.selmero.model.QzChannelDO;
import com.selmero.okhttp.OkHttpClientUtil;
import com.selmero.session.SessionUtil;
import com.selmero.tshirtdiy.R;
import com.selmero.utils.ActivityUtil;
import com.selmero.utils.Bimp;
import com.selmero.utils.JsonObjectConvertUtil;
import com.selmero.utils.StringUtils;
import com.selmero.utils.VolleySingleton;
import com.selmero.view.QzChannelBaseInfoView;
import com.selmero.view.QzChannelPostListView;
import com.selmero.view.RoundImageView;
import com.selmero.widget.pinterest.MultiColumnPullToRefreshListView;
import com.selmero.widget.pinterest.PinterestAdapterView;
import com.selmero.widget.pinterest.PinterestListView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuanziChannelToPostsActivity extends FragmentActivity implements
		View.OnClickListener, MultiColumnPullToRefreshListView.IPinterestListViewListener,
		AdapterView.OnItemSelectedListener {

	private QzChannelDO channelDO;

	private TextView textBackView;
	private ImageView uploadPostImageView;
	private ImageView refleshImageView;

	private QzChannelPostListView postListView;
	private QzChannelBaseInfoView baseInfoView;
	private ImageView join2QuanzImageView;
	private TextView qzMembersView;
	private LinearLayout postTypesLineLayout;

	private Long channelId;
	private Context context;
	private QuanziChannelToPostsActivity thisActivity;

	/**
	 * Holds only the most recently parsed page; each successful reply replaces it, and
	 * renderItemsView reads it instead of its parameter.
	 */
	private LinkedList<ItemDataObject> itemDataObjects;
	private QuanzChannelPostListAdapter quanzChannelPostListAdapter;
	private DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Last page number asked for by load-more. It starts at 1 for the first load, is raised by
	 * onLoadMore, lowered again when a load-more fails, and reset to 1 by a successful refresh.
	 */
	private int currentPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = getApplicationContext();
		thisActivity = this;
		EhuaApplication.getInstance().getActivityList().add(this);
		channelDO = (QzChannelDO) getIntent().getSerializableExtra("channelDo");
		channelId = (channelDO == null) ? 0l : channelDO.getId();
		setContentView(R.layout.quanzi_channel_post_layout);
		initView();
		initChannelItemInfoView();
		initChannelPostListView();
	}

	private void initView() {
		textBackView = (TextView) findViewById(R.id.text_back);
		textBackView.setOnClickListener(this);

		uploadPostImageView = (ImageView) findViewById(R.id.group_post_list_upload_post);
		uploadPostImageView.setOnClickListener(this);

		refleshImageView = (ImageView) findViewById(R.id.group_post_list_reflesh);
		refleshImageView.setOnClickListener(this);

		postListView = (QzChannelPostListView) findViewById(R.id.quanzi_hot_posts);
		// The header views live inside the list view, so they are found through baseInfoView and
		// not through the activity's own findViewById.
		baseInfoView = postListView.getChannelBaseInfoView();
		qzMembersView = (TextView) baseInfoView
				.findViewById(R.id.channel_list_item_number);
		join2QuanzImageView = (ImageView) baseInfoView
				.findViewById(R.id.channel_list_item_action);
		join2QuanzImageView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		Bundle bundle = null;
		switch (v.getId()) {
		case R.id.group_post_list_upload_post:
			// Logged-in users get the writer with this channel's id; others are sent to
			// LoginActivity instead and no channel id is passed.
			if (SessionUtil.getSession().isLogin()) {
				intent = new Intent(thisActivity, WritePostsActivity.class);
				bundle = new Bundle();
				bundle.putLong("channelId", channelDO.getId());
				intent.putExtras(bundle);
				// Empties the shared Bimp.tempSelectBitmap collection just before the writer
				// starts, so images chosen for an earlier post do not carry over.
				Bimp.tempSelectBitmap.clear();
				startActivity(intent);
			} else {
				intent = new Intent(thisActivity, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.text_back:
			finish();
			break;
		}
	}

	private void initChannelItemInfoView() {
		// The logo is only requested when the channel has a picture URL; the loader shows
		// item_image_empty while loading and item_image_fail on error, and limits the decoded
		// image to 200 by 200.
		if (StringUtils.isNotEmpty(channelDO.getPic())) {
			RoundImageView qzLogoImageView = (RoundImageView) baseInfoView
					.findViewById(R.id.channel_index_hot_channel_photo);
			ImageLoader imageLoader = VolleySingleton.getInstance()
					.getImageLoader();
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(
					qzLogoImageView, R.drawable.item_image_empty,
					R.drawable.item_image_fail);
			imageLoader.get(channelDO.getPic(), listener, 200, 200);
		}
		TextView channelNameTextView = (TextView) baseInfoView
				.findViewById(R.id.channel_list_item_name);
		channelNameTextView.setText(channelDO.getName());
		TextView channelcountTextView = (TextView) baseInfoView
				.findViewById(R.id.channel_list_item_number);
		// The member count is shown with a unit character appended to the number.
		channelcountTextView.setText(channelDO.getMemberCount() + "人");
		TextView channelIntroduceTextView = (TextView) baseInfoView
				.findViewById(R.id.channel_list_item_introduce);
		channelIntroduceTextView.setText(channelDO.getDesc());
	}

	private void initChannelPostListView() {
		postListView.setPullLoadEnable(true);
		postListView.setXListViewListener(QuanziChannelToPostsActivity.this);
		postListView.setVerticalScrollBarEnabled(false);
		postListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		postListView
				.setOnItemClickListener(new PinterestAdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(PinterestAdapterView<?> parent,
							View view, int position, long id) {
						Intent intent = null;
						Bundle bundle = null;
						PinterestListView gv = (PinterestListView) parent;
						ItemDataObject itemDataObject = (ItemDataObject) gv
								.getItemAtPosition(position);
						// Positions that yield no item are ignored; the item's data is cast to
						// PostDO, which holds for items built by addItemToContainer, and both its
						// id and the whole object go to the detail screen.
						if (itemDataObject != null) {
							PostDO postDO = ((PostDO) itemDataObject.getData());
							bundle = new Bundle();
							bundle.putLong("postId", postDO.getId());
							bundle.putSerializable("postDo", postDO);
							intent = new Intent(thisActivity,
									QuanziPostDetailListActivity.class);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}
				});
		quanzChannelPostListAdapter = new QuanzChannelPostListAdapter(
				QuanziChannelToPostsActivity.this, 1);
		postListView.setAdapter(quanzChannelPostListAdapter);
		// The first load uses action type 2, so page 1 is appended to the empty adapter rather
		// than going through the refresh path.
		addItemToContainer(currentPage, 2);
	}

	/**
	 * Posts one page request; on code 200 the parsed posts replace itemDataObjects and go to
	 * renderItemsView with the given action type. Other codes, a null reply and JSON errors leave
	 * the list unchanged and stop the indicator; a failed load-more asks for the same page next time.
	 */
	private void addItemToContainer(final int pageNo, final int actionType) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("page", pageNo + "");
		// Each request asks for 20 posts of this channel, with the channel id sent as "topicid".
		map.put("pageSize", "20");
		map.put("topicid", channelDO.getId() + "");
		OkHttpClientUtil.volleyPost(MData.url + "content/list", map,
				new DesVolleyResponseListener() {
					@Override
					public void doResponse() {
						JSONObject jsonObject = getDesJsonMessage();
						if (jsonObject != null) {
							JSONArray jsonArray;
							try {
								if (jsonObject.has("code")) {
									if (jsonObject.getInt("code") == 200) {
										// A fresh list is made for each successful reply, so pages
										// never mix inside itemDataObjects.
										itemDataObjects = new LinkedList<ItemDataObject>();
										jsonArray = jsonObject.getJSONObject(
												"data").getJSONArray("list");
										// An empty page still goes on to renderItemsView, which
										// stops the refresh or load-more indicator.
										if (jsonArray.length() <= 0) {
											ActivityUtil
													.showToast(
															thisActivity,
															"没有更多数据了");
										}
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject json = jsonArray
													.getJSONObject(i);
											PostDO postDO = JsonObjectConvertUtil
													.parseJson2PostDO(json);
											ItemDataObject itemDataObject = new ItemDataObject();
											itemDataObject.setData(postDO);
											itemDataObjects.add(itemDataObject);
										}
										renderItemsView(itemDataObjects,
												actionType);
										// Returning here skips the fallback below, since
										// renderItemsView has already stopped the indicator.
										return;
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
						if (actionType == 1) {
							postListView.stopRefresh();
						} else {
							postListView.stopLoadMore();
							// Example: with currentPage at 3, onLoadMore raises it to 4; if page 4
							// fails it drops back to 3, so the next load-more asks for page 4
							// again. A failed first load sets it to 0, so the next load-more asks
							// for page 1.
							currentPage = pageNo - 1;
						}
					}
				});
	}

	/**
	 * 1 下拉刷新第一页, 替换列表 2 上拉数据追加在尾部
	 * 
	 * @param actionType
	 */

	public void renderItemsView(List<ItemDataObject> itemDataObjectList,
			int actionType) {
		// Type 1 (pull down) puts page 1 in place of the current items and sets the page counter
		// back to 1; type 2 (pull up) appends it below. Both use the field itemDataObjects rather
		// than the parameter.
		if (actionType == 1) {
			currentPage = 1;
			// The adapter list is cleared before addItemTop so that a refresh does not show page 1
			// twice.
			quanzChannelPostListAdapter.getItemDataObjects().clear();
			quanzChannelPostListAdapter.addItemTop(itemDataObjects);
			quanzChannelPostListAdapter.notifyDataSetChanged();
			postListView.stopRefresh();
		}
		if (actionType == 2) {
			postListView.stopLoadMore();
			quanzChannelPostListAdapter.addData(itemDataObjects);
			quanzChannelPostListAdapter.notifyDataSetChanged();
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

	@Override
	public void onRefresh() {
		// Pull-to-refresh reloads page 1; load-more goes on from there.
		addItemToContainer(1, 1);
	}

	@Override
	public void onLoadMore() {
		// The counter is raised before the request, so the request always carries the new page
		// number.
		currentPage++;
		addItemToContainer(currentPage, 2);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position,
			long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

}
