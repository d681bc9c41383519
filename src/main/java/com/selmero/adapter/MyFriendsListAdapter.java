/*
 * Shows a list of friends' profiles, one layout for every entry, each with a round avatar,
 * nickname, optional description and three counters. view2Holder looks up the row's views once.
 * bindView fills them from the UserDO in each entry of mData, shortens long text, and loads the
 * avatar with Volley's ImageLoader at a maximum of 200 by 200 pixels.
 */
package com.selmero.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.selmero.model.ItemDataObject;
import com.selmero.model.UserDO;
import com.selmero.tshirtdiy.R;
import com.selmero.utils.StringUtils;
import com.selmero.utils.VolleySingleton;
import com.selmero.view.RoundImageView;

import java.util.LinkedList;

public class MyFriendsListAdapter extends DynamicBaseAdapter {
	
	/**
	 * Starts with an empty LinkedList, so the list shows nothing until entries are added to mData.
	 */
	public MyFriendsListAdapter(Context context, int viewTypeCount) {
		super(context,viewTypeCount);
		mData = new LinkedList<ItemDataObject>();
	}

	@Override
	protected int mapData2Id(ItemDataObject itemData) {
		// Every entry uses this one layout, whatever its type.
		return R.layout.my_friends_list_item;
	}

	@Override
	protected ViewHolder view2Holder(View view) {
		FriendUserViewHolder holder = new FriendUserViewHolder();
		holder.friendImgView = (RoundImageView) view.findViewById(R.id.friendImage);
		holder.friendDesTextView = (TextView) view.findViewById(R.id.friendDesc);
		holder.productCountView = (TextView) view.findViewById(R.id.product_count);
		holder.funsCountView = (TextView) view.findViewById(R.id.funs_count);
		holder.friendNickTextView = (TextView) view.findViewById(R.id.friendNick);
		holder.contentCountView = (TextView) view.findViewById(R.id.dy_count);
		return holder;
	}

	@Override
	protected void bindView(ViewHolder viewHolder,final ItemDataObject itemData) {
		 UserDO friendUserDO = (UserDO)itemData.getData();
		 FriendUserViewHolder holder = (FriendUserViewHolder) viewHolder;
		// Descriptions longer than 15 characters are cut to 15 plus "...". An empty one hides the
		// view, and a non-empty one shows it again on a recycled row.
		if(StringUtils.isNotEmpty(friendUserDO.getUsinAbstract())){
			String desc = friendUserDO.getUsinAbstract();
			if(desc!=null && desc.length()>15){
				desc = desc.substring(0, 15).concat("...");
			}
			holder.friendDesTextView.setText(desc);
			holder.friendDesTextView.setVisibility(View.VISIBLE);
		}else{
			holder.friendDesTextView.setVisibility(View.GONE);
		}
		// Nicknames over 10 characters keep the first 10 plus "...", so a 12-character nick shows
		// 10 characters then "...".
		holder.friendNickTextView.setText(
				friendUserDO.getNick().length()>10?
						friendUserDO.getNick().substring(0, 10).concat("..."):
					friendUserDO.getNick()
				);
		if(StringUtils.isNotEmpty(friendUserDO.getAvatarUrl()) && friendUserDO.getAvatarUrl().startsWith("http://")) {
			 ImageLoader imageLoader = VolleySingleton.getInstance().getImageLoader();
			 ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.friendImgView, R.drawable.item_image_empty, R.drawable.item_image_fail);
			 imageLoader.get(friendUserDO.getAvatarUrl(), listener, 200, 200);
		}else{
			holder.friendImgView.setImageResource(R.drawable.item_image_empty);
		}
		// The three counts are objects turned to text with toString, each after its own label:
		// fans, works and posts.
		holder.funsCountView.setText("粉丝:".concat(friendUserDO.getFunsCount().toString()));
		holder.productCountView.setText("作品:".concat(friendUserDO.getProductCount().toString()));
		holder.contentCountView.setText("动态:".concat(friendUserDO.getContentCount().toString()));
	}
	
	/**
	 * Keeps the six views found once per row, so bindView does not search the layout again.
	 */
	class FriendUserViewHolder extends ViewHolder {
		public RoundImageView friendImgView;// 小头像
		public TextView friendDesTextView;// 店铺描写
		public TextView friendNickTextView;// 作者
		public TextView productCountView;// 作品数
		public TextView funsCountView;// 粉丝
		public TextView contentCountView;// 动态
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
