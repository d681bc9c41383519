/*
 * Lists newly active users, one layout for every entry, each row built from a PushMessageDO whose
 * payload is a UserDO. view2Holder finds four views once: avatar, nickname, description and
 * refresh date. bindView fills them, putting a fixed line in place of a missing description and a
 * default user photo in place of an unusable avatar URL.
 */
package com.selmero.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.selmero.model.ItemDataObject;
import com.selmero.model.PushMessageDO;
import com.selmero.model.UserDO;
import com.selmero.tshirtdiy.R;
import com.selmero.utils.StringUtils;
import com.selmero.utils.VolleySingleton;
import com.selmero.view.RoundImageView;

import java.util.LinkedList;

public class NewUsersListAdapter extends DynamicBaseAdapter {
	
	private RequestQueue requestQueue ;
	
	/**
	 * Starts with an empty LinkedList and takes the request queue from VolleySingleton.
	 */
	public NewUsersListAdapter(Context context, int viewTypeCount) {
		super(context,viewTypeCount);
		mData = new LinkedList<ItemDataObject>();
		requestQueue = VolleySingleton.getInstance().getRequestQueue();
	}

	@Override
	protected int mapData2Id(ItemDataObject itemData) {
		return R.layout.new_users_list_item;
	}

	@Override
	protected ViewHolder view2Holder(View view) {
		FriendUserViewHolder holder = new FriendUserViewHolder();
		holder.friendImgView = (RoundImageView) view.findViewById(R.id.friendImage);
		holder.friendDesTextView = (TextView) view.findViewById(R.id.friendDesc);
		holder.friendLoginDateTimeView = (TextView) view.findViewById(R.id.friendLoginDateTime);
		holder.friendNickTextView = (TextView) view.findViewById(R.id.friendNick);
		return holder;
	}

	@Override
	protected void bindView(ViewHolder viewHolder,final ItemDataObject itemData) {
		 PushMessageDO pushObj = (PushMessageDO)itemData.getData();
		 // Entries are two levels deep: the entry holds a PushMessageDO, and that holds the
		 // UserDO.
		 UserDO friendUserDO = (UserDO) pushObj.getData();
		 FriendUserViewHolder holder = (FriendUserViewHolder) viewHolder;
		// Descriptions over 15 characters are cut to 15 plus "...". An empty one is replaced by a
		// fixed placeholder line rather than hidden, so this view always has text.
		if(StringUtils.isNotEmpty(friendUserDO.getUsinAbstract())){
			String desc = friendUserDO.getUsinAbstract();
			if(desc!=null && desc.length()>15){
				desc = desc.substring(0, 15).concat("...");
			}
			holder.friendDesTextView.setText(desc);
		}else{
			holder.friendDesTextView.setText("我是特产街上一吃货");
		}
		// A null refresh date shows as empty text, which also clears a recycled row.
		holder.friendLoginDateTimeView.setText(
				friendUserDO.getRefreshDate()==null?"":friendUserDO.getRefreshDate()
				);
		// Nicknames keep only 3 characters plus "...": a 5-character nick shows 3 characters then
		// "...", while nicks of 3 or fewer show whole.
		holder.friendNickTextView.setText(
				friendUserDO.getNick().length()>3?
						friendUserDO.getNick().substring(0, 3).concat("..."):
					friendUserDO.getNick()
				);
		if(StringUtils.isNotEmpty(friendUserDO.getAvatarUrl()) && friendUserDO.getAvatarUrl().startsWith("http://")) {
			 ImageLoader imageLoader = VolleySingleton.getInstance().getImageLoader();
			 ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.friendImgView, R.drawable.item_image_empty, R.drawable.item_image_fail);
			 imageLoader.get(friendUserDO.getAvatarUrl(), listener, 200, 200);
		}else{
			holder.friendImgView.setImageResource(R.drawable.default_user_photo);
		}
		
	}
	
	class FriendUserViewHolder extends ViewHolder {
		public RoundImageView friendImgView;// 小头像
		public TextView friendDesTextView;// 店铺描写
		public TextView friendNickTextView;// 作者
		/**
		 * Shows the user's refresh date.
		 */
		public TextView friendLoginDateTimeView;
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
