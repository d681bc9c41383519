/*
 * Shows a list of the user's own design items, update-time stamps and image-only cards, with one
 * of three layouts per entry type, and deletes items through a confirmed network call. mapData2Id
 * turns an entry's type into a layout id. view2Holder builds the matching holder by comparing the
 * view's id against those same layout ids, and bindView fills that holder from the entry. The
 * delete button opens a confirmation dialog, and confirming starts DelMyProductTask. The task
 * posts the product id in the background and, on a 200 code, removes the entry from mData and
 * refreshes the list.
 */
package com.selmero.adapter;

import android.app.Activity;
import com.selmero.data.MData;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.selmero.app.EhuaApplication;
import com.selmero.model.ItemDataObject;
import com.selmero.model.ItemDataObjectType;
import com.selmero.model.ItemInfoDO;
import com.selmero.okhttp.OkHttpClientUtil;
import com.selmero.task.TaskWithLoading;
import com.selmero.tshirtdiy.R;
import com.selmero.utils.ActivityUtil;
import com.selmero.utils.DialogEventCallBack;
import com.selmero.view.AllConnerRoundImageView;
import com.selmero.view.RoundImageView;
import com.selmero.view.TopConnerRoundImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFashionItemListAdapter extends DynamicBaseAdapter {
	
	/**
	 * Starts with an empty LinkedList, so getCount is 0 until entries are added to mData; the type
	 * count goes straight to the base adapter.
	 */
	public MyFashionItemListAdapter(Context context, int fashionShowItemViewTypeCount) {
		super(context,fashionShowItemViewTypeCount);
		mData = new LinkedList<ItemDataObject>();
	}

	@Override
	protected int mapData2Id(ItemDataObject itemDataObject) {
		// A null entry or any type other than the three handled here yields 0, a layout id that
		// none of the view2Holder branches match.
		int layout = 0;
		if (itemDataObject != null && itemDataObject.getType() == ItemDataObjectType.ITEM) {
			layout = R.layout.pinterest_content_my_fashion_item;
        } else if(itemDataObject != null && itemDataObject.getType() == ItemDataObjectType.UPDATE_TIME){
        	layout =R.layout.index_update_time_view;
         } else if(itemDataObject != null && itemDataObject.getType() == ItemDataObjectType.H5_OR_SEARCH){
        	 layout =R.layout.pinterest_content_image;
         }
		return layout;
	}

	@Override
	protected ViewHolder view2Holder(View view) {
		// The holder is chosen by matching the view's id against the layout ids mapData2Id
		// returns; a view with any other id gets a null holder.
		ViewHolder holder = null;
		int viewId = view.getId();
		if (viewId == R.layout.pinterest_content_my_fashion_item) {
			holder = new ItemViewHolder();
			((ItemViewHolder)holder).itemPicView = (TopConnerRoundImageView) view.findViewById(R.id.item_pic);
			((ItemViewHolder)holder).itemTitleView = (TextView) view.findViewById(R.id.item_title);
			((ItemViewHolder)holder).itemPriceView = (TextView) view.findViewById(R.id.item_price);
			((ItemViewHolder)holder).authorUserName = (TextView) view.findViewById(R.id.author_name);
			((ItemViewHolder)holder).authorUserPicView = (RoundImageView) view.findViewById(R.id.author_pic);
			((ItemViewHolder)holder).delBtnView = (TextView) view.findViewById(R.id.item_del_btn);
        } else if (viewId == R.layout.index_update_time_view) {
        	holder = new TimeViewHolder();
        	((TimeViewHolder)holder).timeTextView = (TextView) view.findViewById(R.id.homepage_update_time_time);
        	((TimeViewHolder)holder).dateTextView = (TextView) view.findViewById(R.id.homepage_update_time_date);
        	((TimeViewHolder)holder).weekTextView = (TextView) view.findViewById(R.id.homepage_update_time_week);
        }else if (viewId == R.layout.pinterest_content_image) {
        	holder = new ImageViewHolder();
			((ImageViewHolder)holder).itemPicView = (AllConnerRoundImageView) view.findViewById(R.id.item_pic);
        }
		return holder;
	}

	@Override
	protected void bindView(ViewHolder viewHolder,final ItemDataObject itemData) {
		if (itemData != null && itemData.getType() == ItemDataObjectType.ITEM) {
			// ITEM entries must carry an ItemInfoDO, or this cast throws ClassCastException.
			final ItemInfoDO itemInfoDO = (ItemInfoDO)itemData.getData();
			// A null price clears the text a recycled view last showed.
			if (itemInfoDO.getPrice() !=null) {
				((ItemViewHolder)viewHolder).itemPriceView.setText("¥".concat(itemInfoDO.getPrice()));
			} else {
				((ItemViewHolder)viewHolder).itemPriceView.setText("");
			}
			((ItemViewHolder)viewHolder).itemPriceView.setTypeface(Typeface.createFromAsset(EhuaApplication.getInstance().getAssets(),"font/Roboto.ttf"));
			// A null print title becomes empty text. Titles over 10 characters keep the first 10
			// plus "...", so "ABCDEFGHIJKL" shows as "ABCDEFGHIJ...".
			String itemPrintTitle =  itemInfoDO.getPrintTitle()==null?"":itemInfoDO.getPrintTitle();
			if (itemPrintTitle!=null && itemPrintTitle.length()>10) { 
				itemPrintTitle = itemPrintTitle.substring(0, 10).concat("...");
			}
			((ItemViewHolder)viewHolder).itemTitleView.setText(itemPrintTitle);
			setImageDrawable(itemInfoDO.getPicUrl(), ((ItemViewHolder)viewHolder).itemPicView);
			setImageDrawable(itemInfoDO.getAuthorPic(), ((ItemViewHolder)viewHolder).authorUserPicView);
			// Nicknames are cut harder than titles: over 5 characters keeps the first 5 plus
			// "...", so a 7-character nick shows 5 characters then "...".
			String userName = itemInfoDO.getAuthorNick();
			if (userName!=null && userName.length()>5) {
				userName = userName.substring(0, 5).concat("...");
			}
			((ItemViewHolder)viewHolder).authorUserName.setText(userName);
			((ItemViewHolder)viewHolder).delBtnView.setOnClickListener(new View.OnClickListener() {
				// The listener is replaced on every bind and captures the final itemInfoDO and
				// itemData, so a recycled row deletes the entry it currently shows.
				public void onClick(View v) {
					// mContext must be an Activity for this cast. The dialog warns that deletion
					// cannot be undone, and nothing is sent unless doConfirm runs.
					ActivityUtil.showDialog((Activity) mContext, "删除后不可恢复，确认删除吗?", new DialogEventCallBack() {
						@Override
						protected void doConfirm() {
							Map<String, String> params = new HashMap<String, String>();
							// The item id goes as a string under productId. The same itemData goes
							// to the task, so it removes exactly this entry on success.
							params.put("productId", String.valueOf(itemInfoDO.getItemId()));
							new DelMyProductTask((Activity) mContext, "正在删除...",itemData).execute(params);
						}
					});
				}
			});
        } else if(itemData != null && itemData.getType() == ItemDataObjectType.UPDATE_TIME){
        	// UPDATE_TIME entries carry a Date shown in three parts: for a Wednesday at 14:05 on 7
        	// March, the views read "14:05", "03/07" and "周三".
        	Date updateTime = (Date) itemData.getData();
        	SimpleDateFormat timeformat = new SimpleDateFormat("HH:mm");
        	SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd");
        	// Chinese weekday name ("星期X"), so the third character is the day
        	SimpleDateFormat weekformat = new SimpleDateFormat("EEEE", Locale.CHINA);
        	((TimeViewHolder)viewHolder).timeTextView.setText(timeformat.format(updateTime));
        	((TimeViewHolder)viewHolder).dateTextView.setText(dateformat.format(updateTime));
        	((TimeViewHolder)viewHolder).weekTextView.setText("周"+weekformat.format(updateTime).substring(2, 3));
        }else if(itemData != null && itemData.getType() == ItemDataObjectType.H5_OR_SEARCH){
        	// H5_OR_SEARCH entries show only the picture of their ItemInfoDO.
        	ItemInfoDO itemInfoDO = (ItemInfoDO) itemData.getData();
            setImageDrawable(itemInfoDO.getPicUrl(), ((ImageViewHolder)viewHolder).itemPicView);
        }
	}

	/**
	 * Sends the delete request with the loading message the caller passes to TaskWithLoading; the
	 * entry it removes is fixed at construction.
	 */
	class DelMyProductTask extends TaskWithLoading<Object, JSONObject, Object> {
		private ItemDataObject itemDataObject;

		protected DelMyProductTask(Activity context, String msg,ItemDataObject itemData) {
			super(context, msg);
			this.itemDataObject = itemData;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Object result) {
			// A null result means doInBackground caught an exception. That case, a missing code
			// field and an unreadable code all show the same network-error message.
			JSONObject return_json = (JSONObject) result;
			if(return_json==null){
				ActivityUtil.show((Activity) mContext, "网络错误");
			}else{
				if(return_json.has("code")){
					try {
						if(return_json.getInt("code")==200){
							// Only code 200 removes the entry. LinkedList.remove drops the first
							// element equal to it, and notifyDataSetChanged redraws the list.
							mData.remove(this.itemDataObject);
							MyFashionItemListAdapter.this.notifyDataSetChanged();
							ActivityUtil.show((Activity) mContext, "删除成功");
						}else{
							// Any other code shows the server's msg text; if msg is absent,
							// getString throws and the catch shows the network-error message.
							ActivityUtil.show((Activity) mContext, return_json.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ActivityUtil.show((Activity) mContext, "网络错误");
					}
				}else{
					ActivityUtil.show((Activity) mContext, "网络错误");
				}
			}
			// super.onPostExecute runs last, after every branch above.
			super.onPostExecute(result);
		}

		@Override
		protected Object doInBackground(Object... params) {
			// The first parameter must be the map built in doConfirm; any further parameters are
			// ignored.
			@SuppressWarnings("unchecked")
			Map<String, String> productMap = (HashMap<String, String>) params[0];
			JSONObject jsonObj = null;
			try {
				// Posts to the diyproduct/del path under MData.url. Any exception leaves jsonObj
				// null, which onPostExecute reports as a network error.
				jsonObj = OkHttpClientUtil.doPostJSON(
						MData.url + "diyproduct/del", productMap);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jsonObj;
		}

	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every position reports id 0.
		return 0;
	}
}
