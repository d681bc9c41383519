package com.selmero.adapter;

import android.app.Activity;
import com.selmero.data.MData;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.selmero.app.EhuaApplication;
import com.selmero.model.ItemDataObject;
import com.selmero.model.PushMessageDO;
import com.selmero.model.UserDO;
import com.selmero.okhttp.OkHttpClientUtil;
import com.selmero.session.SessionUtil;
import com.selmero.task.TaskWithLoading;
import com.selmero.tshirtdiy.R;
import com.selmero.utils.ActivityUtil;
import com.selmero.utils.DialogEventCallBack;
import com.selmero.utils.StringUtils;
import com.selmero.utils.VolleySingleton;
import com.selmero.view.RoundImageView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageApplyFriendsListAdapter extends DynamicBaseAdapter {
	private  PushMessageApplyFriendsListAdapter   pushMessageApplyFriendsListAdapter;
	
	private Activity context ;
	public PushMessageApplyFriendsListAdapter(Context context, int viewTypeCount) {
		super(context, viewTypeCount);
		mData = new LinkedList<ItemDataObject>();
		pushMessageApplyFriendsListAdapter = this;
		this.context = (Activity) context;
	}

	@Override
	protected int mapData2Id(ItemDataObject data) {
		return R.layout.pushmessage_applyfriend_list_item;
	}

	@Override
	protected ViewHolder view2Holder(View view) {
		FriendUserViewHolder friendUserViewHolder =  new FriendUserViewHolder();
		friendUserViewHolder.friendImgView = (RoundImageView)view.findViewById(R.id.friendImage);
		friendUserViewHolder.friendDesTextView =  (TextView)view.findViewById(R.id.friendDesc);
		friendUserViewHolder.friendLoginDateTimeView=  (TextView)view.findViewById(R.id.friendLoginDateTime);
		friendUserViewHolder.friendNickTextView=  (TextView)view.findViewById(R.id.friendNick);
		friendUserViewHolder.acceptBtnView=  (Button)view.findViewById(R.id.accept_friend);
		friendUserViewHolder.refuseBtnView=  (Button)view.findViewById(R.id.refuse_user);
		return friendUserViewHolder;
	}

	@Override
	protected void bindView(ViewHolder viewHolder, final ItemDataObject data) {
				   final PushMessageDO  pushMessageDO  =  (PushMessageDO)data.getData();
					final UserDO  userDO  =  (UserDO)pushMessageDO.getData();
				    FriendUserViewHolder friendUserViewHolder =  (FriendUserViewHolder)viewHolder;
				    
				    
					if(StringUtils.isNotEmpty(userDO.getUsinAbstract())){
						String  abstractText =  userDO.getUsinAbstract().length()>15?userDO.getUsinAbstract().substring(0, 15).concat("..."):userDO.getUsinAbstract();
						friendUserViewHolder.friendDesTextView.setText(abstractText);
					}else{
						friendUserViewHolder.friendDesTextView.setText("我是特产街上一吃货");
					}
					if(userDO.getRefreshDate()==null){
						friendUserViewHolder.friendLoginDateTimeView.setText("");
					}else{
						friendUserViewHolder.friendLoginDateTimeView.setText(userDO.getRefreshDate());
					}
					
					friendUserViewHolder.friendNickTextView.setText(userDO.getNick().length()>3?userDO.getNick().substring(0, 3).concat("..."):userDO.getNick());
						if(StringUtils.isNotEmpty(userDO.getAvatarUrl())&&userDO.getAvatarUrl().startsWith("http://")){
							ImageLoader  imageLoader =  VolleySingleton.getInstance().getImageLoader();
							ImageLoader.ImageListener  imageListener  =  ImageLoader.getImageListener
						               (friendUserViewHolder.friendImgView, R.drawable.item_image_empty, R.drawable.item_image_fail);
							imageLoader.get(userDO.getAvatarUrl(), imageListener, 200, 200);
					}else{
						friendUserViewHolder.friendImgView.setImageResource(R.drawable.default_user_photo);
					}
					
					friendUserViewHolder.acceptBtnView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							AcceptFriendTask  acceptFriendTask =  new AcceptFriendTask(context,"发送请求...",data);
							acceptFriendTask.execute(userDO);
						}
					});
					friendUserViewHolder.refuseBtnView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
										ActivityUtil.showDialog(context, "确认拒绝吗?", new DialogEventCallBack(){
											@Override
											protected void doConfirm(){
												int  messageId = pushMessageDO.getMessageId();
												EhuaApplication.getInstance().getDatabaseHelper().deleteMessageById(messageId);
												mData.remove(data);
												pushMessageApplyFriendsListAdapter.notifyDataSetChanged();
												ActivityUtil.show(context, "你拒绝了"+userDO.getNick()+"加好友");
											}
										});
						}
					});
		    }
	
	
	class   FriendUserViewHolder  extends ViewHolder{
		public RoundImageView   friendImgView;
		public TextView   friendDesTextView;
		public TextView   friendLoginDateTimeView;
		public TextView   friendNickTextView;
		public Button   acceptBtnView;
		public Button  refuseBtnView;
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
		return 0;
	}

	
	
	/**
	  * 加好友
	  * 
	  *
	  */
	class AcceptFriendTask extends
	TaskWithLoading<Object, JSONObject, Object> {
		 private ItemDataObject itemDataObject;
		public AcceptFriendTask(Activity context, String msg ,ItemDataObject itemDataObject) {
			super(context, msg);
			this.itemDataObject=itemDataObject;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			UserDO friendUserDO  =  (UserDO)params[0];
			UserDO  myUserDO  =  SessionUtil.getSession().getUser();
			Map<String,String>  parameters  =  new HashMap<String,String>();
			parameters.put("userId", myUserDO.getUserId());
			parameters.put("friendId", friendUserDO.getUserId());
			JSONObject jsonObject  =  null;
			try {
				jsonObject  =  OkHttpClientUtil.doPost(MData.url + "openApi/user/friend/add", parameters);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jsonObject;
		}

		@Override
		protected void onPostExecute(Object result) {
			   JSONObject jsonObject =  (JSONObject)result;
			   try {
				   if(jsonObject!=null){
						if(jsonObject.has("code")){
							int  code = jsonObject.getInt("code");
							if (code==200) {
								PushMessageDO  pushMessage  =  (PushMessageDO)itemDataObject.getData();
								int  messageId = pushMessage.getMessageId();
								EhuaApplication.getInstance().getDatabaseHelper().deleteMessageById(messageId);
								mData.remove(itemDataObject);
								pushMessageApplyFriendsListAdapter.notifyDataSetChanged();
								ActivityUtil.show(context, "加好友成功");
							}else {
								ActivityUtil.show(context, jsonObject.getString("msg") + "," + code);
							}
						}else{
							ActivityUtil.show(context, "网络错误");
						}
					}else{
						ActivityUtil.show(context, "网络错误");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ActivityUtil.show(context, "加好友失败!");
				}
			super.onPostExecute(result);
		}
		
	}


	public List<ItemDataObject> getData() {
		return  mData;
	}
}
