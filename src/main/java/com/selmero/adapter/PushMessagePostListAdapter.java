package com.selmero.adapter;

import android.app.Activity;
import com.selmero.data.MData;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.selmero.app.EhuaApplication;
import com.selmero.model.ItemDataObject;
import com.selmero.model.PostDO;
import com.selmero.model.PushMessageDO;
import com.selmero.okhttp.OkHttpClientUtil;
import com.selmero.session.SessionUtil;
import com.selmero.task.TaskWithLoading;
import com.selmero.tshirtdiy.R;
import com.selmero.utils.ActivityUtil;
import com.selmero.utils.DialogEventCallBack;
import com.selmero.utils.StringUtils;
import com.selmero.utils.VolleySingleton;
import com.selmero.view.ExpandTextView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessagePostListAdapter extends DynamicBaseAdapter {
	private RequestQueue  requestQueue;
	private Activity context;

	public PushMessagePostListAdapter(Activity context, int viewTypeCount) {
		super(context, viewTypeCount);
		mData = new LinkedList<ItemDataObject>();
		requestQueue= VolleySingleton.getInstance().getRequestQueue();
		this.context = context;
	}

	@Override
	protected int mapData2Id(ItemDataObject data) {
		return R.layout.quanzi_channel_post_list_item;
	}

	@Override
	protected ViewHolder view2Holder(View view) {
		PostsViewHolder postsViewHolder =   new PostsViewHolder();
		postsViewHolder.postContentView = (ExpandTextView)view.findViewById(R.id.contentTv);
		postsViewHolder.userHeadImageView = (ImageView)view.findViewById(R.id.headIv);
		postsViewHolder.userNameView =   (TextView)view.findViewById(R.id.nameTv);
		postsViewHolder.countView = (TextView) view.findViewById(R.id.channel_post_list_item_comment_count);
		postsViewHolder.lastTimeView = (TextView) view.findViewById(R.id.channel_post_list_item_channel_name_or_last_time);
		postsViewHolder.deleteBtnView=(TextView)view.findViewById(R.id.channel_post_delete_layout);
		return postsViewHolder;
	}

	@Override
	protected void bindView(ViewHolder viewHolder, final ItemDataObject data) {
		PushMessageDO pushMessageDO = (PushMessageDO)data.getData();
		final PostDO  postDO  =  (PostDO)pushMessageDO.getData();
		PostsViewHolder   postsViewHolder  =  (PostsViewHolder)viewHolder;
				postsViewHolder.postContentView.setText(postDO.getPostContent());
				postsViewHolder.userNameView.setText(postDO.getUserName());
				postsViewHolder.lastTimeView.setText(postDO.getLastTime());
				postsViewHolder.countView.setText(postDO.getCount()+"");
				if(StringUtils.isNotEmpty(postDO.getUserPhoto())){
					setImageDrawable(postDO.getUserPhoto(),postsViewHolder.userHeadImageView);
				}else{
					postsViewHolder.userHeadImageView.setImageResource(R.drawable.default_user_photo);
				}
				//仅当前用户类型为 sp 时允许删除
				if(SessionUtil.getSession().getUser()!=null
				 &&StringUtils.isNotEmpty(SessionUtil.getSession().getUser().getUserType())&&"sp".equals(SessionUtil.getSession().getUser().getUserType())){
					postsViewHolder.deleteBtnView.setVisibility(View.VISIBLE);
					postsViewHolder.deleteBtnView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							ActivityUtil.showDialog(context, "确定删除吗?", new DialogEventCallBack(){
								@Override
								protected void doConfirm() {
									Map<String,String>  map  =  new HashMap<String,String>();
									map.put("postId", String.valueOf(postDO.getId()));
									map.put("action", "del");
									DelPushMessagePostTask  delPushMessagePostTask = new  DelPushMessagePostTask(context,"正在删除...",data);
									delPushMessagePostTask.execute(map);
								}
							});
						}
					});
				}else{
					postsViewHolder.deleteBtnView.setVisibility(View.GONE);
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
		return 0;
	}
	
	

	/**
	 * 帖子 ViewHolder
	 * 
	 *
	 */
    class PostsViewHolder   extends ViewHolder{
		public ExpandTextView postContentView;
		public TextView countView;
		public TextView lastTimeView;
		public TextView deleteBtnView;
		public ImageView userHeadImageView;
		public TextView userNameView;

	}
    
	class DelPushMessagePostTask extends
	TaskWithLoading<Object, JSONObject, Object> {
		  private ItemDataObject  itemDataObject;
		public DelPushMessagePostTask(Activity context, String msg,ItemDataObject  itemDataObject) {
			super(context, msg);
			this.itemDataObject = itemDataObject;
		}

		@Override
		protected void onPostExecute(Object result) {
			      JSONObject   jsonObject  =  (JSONObject)result;
				   if(jsonObject==null){
						ActivityUtil.show(context, "网络错误");
					}else{
						if(jsonObject.has("code")){
							try {
								int  code =  jsonObject.getInt("code");
								if(code==200){
									PushMessageDO  pushMessage  =  (PushMessageDO)itemDataObject.getData();
									int  messageId = pushMessage.getMessageId();
									EhuaApplication.getInstance().getDatabaseHelper().deleteMessageById(messageId);
									mData.remove(itemDataObject);
									notifyDataSetChanged();
									ActivityUtil.show(context, "删除成功");
								}else{
									ActivityUtil.show(context, jsonObject.getString("msg")+","+code);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								ActivityUtil.show(context, "网络错误");
							}
						}else{
							ActivityUtil.show(context, "网络错误");
						}
					}
					super.onPostExecute(result);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object... params) {
			Map<String,String>   map  =  (HashMap<String,String>)params[0];
			JSONObject   jsonObject  =  null;
			try {
				jsonObject  =  OkHttpClientUtil.doPost(MData.url + "content/delete", map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jsonObject;
		}
	}
}
