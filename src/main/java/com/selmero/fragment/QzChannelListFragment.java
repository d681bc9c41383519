/*
 * Fetches the circle channel list once per retained instance and lays it out as a wrapping grid of
 * tiles, each with a round image, a name and a member count. initChannels fills channels from the
 * response, keeping only entries with an id, then renderView builds rows of tiles into
 * verticalLinearLayout, which onCreateView creates. Rows wrap by summing each tile's measured
 * width against the screen width, and tapping a tile opens that channel's posts.
 */
package com.selmero.fragment;

import android.content.Context;
import com.selmero.data.MData;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.selmero.cache.BitmapCache;
import com.selmero.data.DesVolleyResponseListener;
import com.selmero.model.QzChannelDO;
import com.selmero.okhttp.OkHttpClientUtil;
import com.selmero.tshirtdiy.R;
import com.selmero.tshirtdiy.activity.QuanziChannelToPostsActivity;
import com.selmero.utils.ActivityUtil;
import com.selmero.utils.VolleySingleton;
import com.selmero.view.RoundImageView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 圈子频道列表的Fragment
 */
public class QzChannelListFragment extends Fragment {
	private Context context;
	/**
	 * Root of the view; renderView appends rows to it, so it has to exist before renderView runs.
	 */
	private LinearLayout verticalLinearLayout;
	/**
	 * Column count used only to size tiles in getItemWidth; the row wrapping measures widths, so a
	 * row may hold a different number of tiles.
	 */
	private int column = 3;
	/**
	 * Shared Volley queue used by the per-tile image loaders.
	 */
	private RequestQueue requestQueue;
	private static final String MY_PAGE_NAME = "qzChannelFragment";

	/**
	 * Filled by the channel response and read by each renderView.
	 */
	private List<QzChannelDO> channels = null;

	/**
	 * 初始化Fragment实例对象，并把参数穿进实例变量中 <br>
	 * 创建Fragment时需要的参数都封装进bundle中
	 */
	public static QzChannelListFragment newInstance(Bundle bundle) {
		QzChannelListFragment newFragment = new QzChannelListFragment();
		newFragment.setArguments(bundle);
		return newFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The instance is kept across configuration changes, so onCreate and initChannels run once
		// per instance and the fetched channels are not requested again; onCreateView shows them.
		setRetainInstance(true);
		context = getActivity().getApplicationContext();
		requestQueue = VolleySingleton.getInstance().getRequestQueue();
		channels = new LinkedList<QzChannelDO>();
		initChannels();
	}

	private void initChannels() {
		// Posts an empty parameter map to the same topic/list endpoint that QuanziIndexFragment
		// pages through.
		Map<String, String> map = new HashMap<String, String>();
		OkHttpClientUtil.volleyPost(
				MData.url + "topic/list", map,
				new DesVolleyResponseListener() {
					public void doResponse() {
						// 获取信息并解析
						JSONObject jsonObject = getDesJsonMessage();
						try {
							// A missing body, a missing code or any code other than 200 shows a
							// toast through the application context and adds nothing.
							if (jsonObject == null
									|| !jsonObject.has("code")
									|| jsonObject.getInt("code") != 200) {
								ActivityUtil.show(context, "获取频道信息失败");
								return;
							}
							JSONArray jsonArray = jsonObject
									.getJSONArray("data");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject json = jsonArray.getJSONObject(i);
								QzChannelDO channelDO = new QzChannelDO();
								// Each field is optional; a missing key leaves that property at
								// the object's default.
								if (json.has("id")) {
									channelDO.setId(json.getLong("id"));
								}
								if (json.has("memberCount")) {
									channelDO.setMemberCount(json
											.getInt("memberCount"));
								}
								if (json.has("picurl")) {
									channelDO.setPic(json.getString("picurl"));
								}
								if (json.has("channelName")) {
									channelDO.setName(json
											.getString("channelName"));
								}
								if (json.has("channelDesc")) {
									channelDO
											.setDesc(json.getString("channelDesc"));
								}
								// Entries without an id are dropped and never shown.
								if (channelDO.getId() != null) {
									channels.add(channelDO);
								}
							}
							// Builds rows into verticalLinearLayout, which needs onCreateView to
							// have run by the time the response arrives; while the fragment is
							// detached the channels wait for the next onCreateView.
							if (isAdded()) renderView();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// A fresh container is built for each view, so rendering into a rebuilt view starts from
		// an empty layout.
		verticalLinearLayout = new LinearLayout(context);
		verticalLinearLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		verticalLinearLayout.setLayoutParams(layoutParams);
		// A view made again for the kept instance (e.g. after a rotation) shows the loaded channels.
		if (!channels.isEmpty()) renderView();
		return verticalLinearLayout;
	}

	private void renderView() {
		LinearLayout horizontalLinearLayout = new LinearLayout(context);
		horizontalLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		horizontalLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout.LayoutParams chileItemLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		int itemMargin = getResources().getDimensionPixelSize(
				R.dimen.detail_more_info_text_word_padding);
		// Margins go on the left and top only, spacing tiles from each other and from the row
		// above.
		chileItemLayoutParams.setMargins(itemMargin, itemMargin, 0, 0);

		int widthSoFar = 0;
		int maxWidth = getLayoutMaxWidth();
		for (final QzChannelDO channelDO : channels) {
			LinearLayout itemView = new LinearLayout(context);
			itemView.setOrientation(LinearLayout.VERTICAL);
			itemView.setLayoutParams(chileItemLayoutParams);
			itemView.setGravity(Gravity.CENTER);
			// 创建图片ImageView
			int itemWidth = getItemWidth();
			int imageHeight = getItemWidth();
			// Example: a 346-pixel tile gives a 346 × 23 / 70 = 113-pixel name row, after integer
			// division.
			int textHeight = itemWidth * 23 / 70;
			RoundImageView imageView = null;
			// A channel with a non-empty picture URL loads it; otherwise the tile shows the empty
			// placeholder.
			if (channelDO.getPic() != null && !"".equals(channelDO.getPic())) {
				imageView = new RoundImageView(context);
				imageView.setLayoutParams(new ViewGroup.LayoutParams(
						itemWidth / 2, imageHeight / 2));
				imageView.setScaleType(ImageView.ScaleType.CENTER);
				// A new ImageLoader and BitmapCache are made for each tile; the bitmap is
				// requested at full tile size while the view is half of it.
				ImageLoader imageLoader = new ImageLoader(requestQueue,
						new BitmapCache());
				ImageLoader.ImageListener listener = ImageLoader.getImageListener(
						imageView, R.drawable.item_image_empty,
						R.drawable.item_image_fail);
				imageLoader
						.get(channelDO.getPic(), listener, itemWidth, imageHeight);
			} else {
				imageView = new RoundImageView(context);
				imageView.setLayoutParams(new ViewGroup.LayoutParams(
						itemWidth / 2, imageHeight / 2));
				imageView.setScaleType(ImageView.ScaleType.CENTER);
				imageView.setImageResource(R.drawable.item_image_empty);
			}
			itemView.addView(imageView);
			// 创建标题textView
			TextView nameView = new TextView(context);
			nameView.setLayoutParams(new ViewGroup.LayoutParams(itemWidth,
					textHeight));
			nameView.setGravity(Gravity.CENTER);
			nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
					.getDimensionPixelSize(R.dimen.category_parent_item_font));
			nameView.setTextColor(getResources().getColor(
					R.color.category_child_item_name));
			itemView.addView(nameView);
			nameView.setText(channelDO.getName());
			
			TextView memberCountView = new TextView(context);
			memberCountView.setGravity(Gravity.CENTER);
			memberCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getResources().getDimensionPixelSize(
							R.dimen.category_child_item_text_size));
			memberCountView.setTextColor(getResources().getColor(
					R.color.category_search_input_border));
			itemView.addView(memberCountView);
			// Example: a member count of 12 is shown as "12人".
			memberCountView.setText(channelDO.getMemberCount() + "人");
			// 添加点击事件
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					channelDO.getId();
					Bundle bundle = new Bundle();
					// Uses the same "channelDo" key as the list taps in QuanziIndexFragment.
					bundle.putSerializable("channelDo", channelDO);
					Intent intent = new Intent(getActivity(),
							QuanziChannelToPostsActivity.class);
					intent.putExtras(bundle);
					getActivity().startActivity(intent);
				}
			});
			// 测量宽度，超出屏幕宽度时换行
			itemView.measure(0, 0);
			widthSoFar += itemView.getMeasuredWidth();
			// A tile that would reach the screen width starts a new row. Example: on a 1080-pixel
			// screen with 360-pixel tiles, the sums run 360, 720, 1080, so the third tile moves
			// down and each row holds two.
			if (widthSoFar >= maxWidth) {
				// 布局换行
				verticalLinearLayout.addView(horizontalLinearLayout);
				horizontalLinearLayout = new LinearLayout(context);
				horizontalLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
				horizontalLinearLayout.addView(itemView);
				widthSoFar = itemView.getMeasuredWidth();
			} else {
				horizontalLinearLayout.addView(itemView);
			}
		}
		// The last row is added after the loop, even when it is still empty.
		verticalLinearLayout.addView(horizontalLinearLayout);
	}

	public int getLayoutMaxWidth() {
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		// Screen width in pixels from the default display; both wrapping and tile sizing use it.
		int screenWidth = display.getWidth();
		return screenWidth;
	}

	public int getItemWidth() {
		int maxWidth = getLayoutMaxWidth();
		int nItemWidth = maxWidth
				- ((column + 1) * getResources().getDimensionPixelSize(
						R.dimen.category_child_item_margin));
		int itemWidth = nItemWidth / column;
		return itemWidth;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
