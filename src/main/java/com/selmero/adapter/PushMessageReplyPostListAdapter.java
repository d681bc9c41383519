/*
 * Shows push messages that each wrap a reply to a post, all in one row layout. Each list item
 * holds a PushMessageDO whose own data is a PostReplyDO, and bindView unwraps both to fill the
 * views that view2Holder looked up. Users whose session user type is "sp" get a delete control.
 * Confirming it runs DelPushMessageReplyPostTask, which posts the reply id with action "del" to
 * the postreply/update endpoint. On code 200 the task deletes the message from the local database
 * by its message id, removes the item from mData and redraws the list.
 */
package com.selmero.adapter;

import android.app.Activity;
import com.selmero.data.MData;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmero.app.EhuaApplication;
import com.selmero.model.ItemDataObject;
import com.selmero.model.PostReplyDO;
import com.selmero.model.PushMessageDO;
import com.selmero.okhttp.OkHttpClientUtil;
import com.selmero.session.SessionUtil;
import com.selmero.task.TaskWithLoading;
import com.selmero.tshirtdiy.R;
import com.selmero.utils.ActivityUtil;
import com.selmero.utils.DialogEventCallBack;
import com.selmero.utils.StringUtils;
import com.selmero.view.RoundImageView;
import com.selmero.widget.emojicon.EmojiconTextView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageReplyPostListAdapter extends DynamicBaseAdapter
{  
	/**
	 * Host activity used for the confirm dialog, for toasts and as the owner of the delete task.
	 */
	private Activity mContext;
		
	public PushMessageReplyPostListAdapter(Activity context, int viewTypeCount)
	{
		super(context, viewTypeCount);
		// Starts with an empty list. getCount and getItem read this same list, and the delete task
		// removes rows from it.
		mData = new LinkedList<ItemDataObject>();
		mContext = context;
	}

	@Override
	protected int mapData2Id(ItemDataObject data)
	{
		// Every item maps to the same layout, so all rows share one holder type.
		return R.layout.quanzi_channel_post_detail_item;
	}

	@Override
	protected ViewHolder view2Holder(View view)
	{
		PostDetailViewHolder postDetailViewHolder = new PostDetailViewHolder();
		postDetailViewHolder.userPhotoView = (RoundImageView)view.findViewById(R.id.user_photo);
		postDetailViewHolder.postTimeView = (TextView)view.findViewById(R.id.channel_post_detail_time);
		postDetailViewHolder.replyContentView = (EmojiconTextView)view.findViewById(R.id.channel_post_detail_replay_content);
		
		postDetailViewHolder.referenceUserNameView = (TextView)view.findViewById(R.id.channel_post_detail_reference_user_name);
		postDetailViewHolder.referenceUserLevelView = (ImageView)view.findViewById(R.id.channel_post_detail_reference_user_level);
		postDetailViewHolder.referenceUserLeaderView = (ImageView)view.findViewById(R.id.channel_post_detail_reference_leader);
		postDetailViewHolder.referenceFloorLeaderView = (ImageView)view.findViewById(R.id.channel_post_detail_reference_floor_leader);
		postDetailViewHolder.referenceContentView = (EmojiconTextView)view.findViewById(R.id.channel_post_detail_reference_content);
		postDetailViewHolder.deleteLinearLayout = (LinearLayout)view.findViewById(R.id.channel_post_detail_delete_layout);
		postDetailViewHolder.userNameView = (TextView)view.findViewById(R.id.item_username);
		postDetailViewHolder.postReplyLocationView = (TextView)view.findViewById(R.id.channel_post_detail_location);
		postDetailViewHolder.postReplyLocationMapView = (ImageView)view.findViewById(R.id.channel_post_detail_location_map);
		postDetailViewHolder.floorLeaderView = (ImageView)view.findViewById(R.id.channel_post_detail_floor_leader);
		postDetailViewHolder.floorNumberView = (TextView)view.findViewById(R.id.channel_post_detail_floor_number);
		postDetailViewHolder.postImgView = (ImageView)view.findViewById(R.id.channel_post_detail_img);
		postDetailViewHolder.referenceFloorNumberView = (TextView)view.findViewById(R.id.channel_post_detail_reference_floor_number);
		postDetailViewHolder.replyLinearLayout = (LinearLayout)view.findViewById(R.id.channel_post_detail_reply_layout);
		
		// The reply section is hidden only here, when the holder is created. bindView never shows
		// it, so it stays hidden for every reuse of this row.
		postDetailViewHolder.replyLinearLayout.setVisibility(View.GONE);
		
		postDetailViewHolder.referencePostLinearLayout =(LinearLayout)view.findViewById(R.id.channel_post_detail_reference_layout);
		return postDetailViewHolder;
	}

	@Override
	protected void bindView(ViewHolder viewHolder, final ItemDataObject data)
	{
		// Both casts assume the item's data is a PushMessageDO whose data is a PostReplyDO. Any
		// other shape throws ClassCastException.
		PushMessageDO pushMessageDo = (PushMessageDO)data.getData();
		
		final PostReplyDO postReplyDO = (PostReplyDO)pushMessageDo.getData();
		
		PostDetailViewHolder postDetailViewHolder = (PostDetailViewHolder)viewHolder;
		
		postDetailViewHolder.userNameView.setText(postReplyDO.getUserName());
		postDetailViewHolder.replyContentView.setText(postReplyDO.getReplyContent());

		
		if(StringUtils.isNotEmpty(postReplyDO.getAddressDesc())){
			// Addresses longer than 20 characters are cut to their first 20 plus "...". A
			// 25-character address shows as 23 characters, while one of 20 or fewer is shown
			// unchanged.
			postDetailViewHolder.postReplyLocationView.setText((postReplyDO.getAddressDesc().length()>20)?(postReplyDO.getAddressDesc().substring(0, 20).concat("...")):postReplyDO.getAddressDesc());
			postDetailViewHolder.postReplyLocationView.setVisibility(View.VISIBLE);
			postDetailViewHolder.postReplyLocationMapView.setVisibility(View.VISIBLE);
		}else{
			postDetailViewHolder.postReplyLocationView.setVisibility(View.GONE);
			postDetailViewHolder.postReplyLocationMapView.setVisibility(View.GONE);
		}
		
		if (StringUtils.isNotEmpty(postReplyDO.getUserPhoto()) && postReplyDO.getUserPhoto().startsWith("http://")){
			setImageDrawable(postReplyDO.getUserPhoto(), postDetailViewHolder.userPhotoView);
		}else{
			postDetailViewHolder.userPhotoView.setImageResource(R.drawable.default_user_photo);
		}
	
		// Every branch sets visibility explicitly because rows are reused and would otherwise keep
		// the previous item's state. Only a non-null session user whose user type equals "sp" sees
		// the delete control.
		if(	   SessionUtil.getSession().getUser()!=null 
			&& StringUtils.isNotEmpty(SessionUtil.getSession().getUser().getUserType()) 
			&& "sp".equals(SessionUtil.getSession().getUser().getUserType()))
		{
			postDetailViewHolder.deleteLinearLayout.setVisibility(View.VISIBLE);
			postDetailViewHolder.deleteLinearLayout.setOnClickListener(new View.OnClickListener()
			{
					public void onClick(View v)
					{
						ActivityUtil.showDialog(mContext, "确认删除吗?", new DialogEventCallBack(){
							@Override
							protected void doConfirm() {
								Map<String, String> paramValues = new HashMap<String, String>();
								// The request names the reply by its id. The list item itself goes
								// to the task so it can remove that exact row and read its message
								// id.
								paramValues.put("postId", String.valueOf(postReplyDO.getId()));
								paramValues.put("action", "del");

								new DelPushMessageReplyPostTask(mContext, "正在删除...", data).execute(paramValues);
							}
						});
					}
			});
		}else{
			postDetailViewHolder.deleteLinearLayout.setVisibility(View.GONE);
		}

		if (postReplyDO.isUserFloorLeader()){
			postDetailViewHolder.floorLeaderView.setVisibility(View.VISIBLE);
		}else{
			postDetailViewHolder.floorLeaderView.setVisibility(View.GONE);
		}
		
		// The floor label is the floor count followed by the 楼 suffix.
		postDetailViewHolder.floorNumberView.setText(postReplyDO.getFloorCount() + "楼");
		
		
		if(StringUtils.isNotEmpty(postReplyDO.getPic()) && postReplyDO.getPic().startsWith("http://")){
			postDetailViewHolder.postImgView.setVisibility(View.VISIBLE);
			setImageDrawable(postReplyDO.getPic(), postDetailViewHolder.postImgView);
		}else{
			postDetailViewHolder.postImgView.setVisibility(View.GONE);
		}
		
		PostReplyDO referencePostReplyDO = postReplyDO.getRefPost();
		
		// The quoted block is shown only when the reply has a referenced post. Its name,
		// floor-leader mark, floor number and content are then filled from that post.
		if (referencePostReplyDO != null){
			postDetailViewHolder.referencePostLinearLayout.setVisibility(View.VISIBLE);
			postDetailViewHolder.referenceUserNameView.setText(referencePostReplyDO.getUserName());
			
			
			if(referencePostReplyDO.isUserFloorLeader()){
	    		postDetailViewHolder.referenceFloorLeaderView.setVisibility(View.VISIBLE);
	    	}else{
	    		postDetailViewHolder.referenceFloorLeaderView.setVisibility(View.GONE);
	    	}
			
			postDetailViewHolder.referenceFloorNumberView.setText(referencePostReplyDO.getFloorCount() + "楼");
			postDetailViewHolder.referenceContentView.setText(referencePostReplyDO.getReplyContent());
		}else{
			postDetailViewHolder.referencePostLinearLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int index) {
		return mData.get(index);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}
	
	class PostDetailViewHolder extends ViewHolder
	{
		public ImageView postReplyLocationMapView;
		public TextView postReplyLocationView;
		public LinearLayout replyLinearLayout;
		public LinearLayout deleteLinearLayout;
		public TextView userNameView;
		public RoundImageView userPhotoView;
		public TextView postTimeView;
		public TextView floorNumberView;
		public ImageView userLevelView;
		public ImageView userLeaderView;
		public ImageView floorLeaderView;
		public EmojiconTextView replyContentView;
		public ImageView postImgView;
		
		public TextView referenceUserNameView;
		public ImageView referenceUserLevelView;
		public ImageView referenceUserLeaderView;
		public ImageView referenceFloorLeaderView;
		public TextView referenceFloorNumberView;
		public EmojiconTextView referenceContentView;
		
		public LinearLayout referencePostLinearLayout;
	}
	
	/**
	 * Deletes one reply on the server, then removes its push message both locally and from the
	 * list.
	 */
	class DelPushMessageReplyPostTask extends TaskWithLoading<Object, JSONObject, Object>
	{
		/**
		 * Source of the message id for the database delete, and the object removed from mData on
		 * success.
		 */
		private ItemDataObject itemDataObject;
		
		public DelPushMessageReplyPostTask(Activity activity, String msg,ItemDataObject itemDataObject)
		{
			super(activity, msg);
			this.itemDataObject = itemDataObject;
		}

		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		protected void onPostExecute(Object result)
		{
			// A null result means the request threw, since doInBackground swallows the exception,
			// or returned nothing. A response without "code" gets the same network-error toast.
			JSONObject jsonObject = (JSONObject)result;
			if (jsonObject == null)
				ActivityUtil.show(mContext, "网络错误");
			else
			{
				if (!jsonObject.has("code"))
					ActivityUtil.show(mContext, "网络错误");
				else
					try
					{						
						int code = jsonObject.getInt("code");
						// Only 200 counts as success. In that case the database row goes first,
						// then the list item, then the redraw. Any other code shows the server
						// msg, a comma and the code, for example "msg,500".
						if(code == 200){
							PushMessageDO pushMessageDO =(PushMessageDO) itemDataObject.getData();
							int messageId = pushMessageDO.getMessageId();
							EhuaApplication.getInstance().getDatabaseHelper().deleteMessageById(messageId);
							
							mData.remove(itemDataObject);
							notifyDataSetChanged();
							ActivityUtil.show(mContext, "删除成功");
						}else{
							ActivityUtil.show(mContext, jsonObject.getString("msg") + "," + code);
						}
					}
					catch (JSONException e)
					{
						// Raised when "code" is not an int or when "msg" is missing on a non-200
						// response.
						e.printStackTrace();
						ActivityUtil.show(mContext, "网络错误");
					}
			}
			// Runs after every branch, so the base task's own post-execute work always happens
			// last.
			super.onPostExecute(result);
		}

		protected Object doInBackground(Object[] params)
		{
			JSONObject jsonObject = null;
			// params[0] must be the map that doConfirm passed to execute.
			Map<String, String> paramValues = (HashMap)params[0];
			try
			{
				// Any exception is printed and leaves the result null, which onPostExecute reports
				// as a network error.
				jsonObject = OkHttpClientUtil.doPost(MData.url + "openApi/postreply/update", paramValues);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return jsonObject;
		}
	}
}
