/*
 * Lists channel posts (PostDO), each in one row layout. bindView fills in the text, avatar and
 * image grid, and wires three controls. Delete is offered to "sp" users or to the post's own
 * author, and sends the contentid to content/delete through DelPostTask. Comment opens
 * QuanziPostDetailListActivity with the post id and the post itself. Zan first requires a login,
 * then runs AddZanPostTask or DeleteZanPostTask depending on the post's isZan flag. On success the
 * zan tasks call changeZan, which edits the same PostDO held in mData and redraws the list.
 * DelPostTask instead removes the item.
 */
package com.selmero.adapter;

import android.app.Activity;
import com.selmero.data.MData;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmero.model.ItemDataObject;
import com.selmero.model.PostDO;
import com.selmero.okhttp.OkHttpClientUtil;
import com.selmero.session.SessionUtil;
import com.selmero.task.TaskWithLoading;
import com.selmero.tshirtdiy.R;
import com.selmero.tshirtdiy.activity.ImagePagerActivity;
import com.selmero.tshirtdiy.activity.LoginActivity;
import com.selmero.tshirtdiy.activity.QuanziPostDetailListActivity;
import com.selmero.utils.ActivityUtil;
import com.selmero.utils.DialogEventCallBack;
import com.selmero.utils.StringUtils;
import com.selmero.view.ExpandTextView;
import com.selmero.view.MultiImageView;
import com.selmero.view.RoundImageView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QuanzChannelPostListAdapter extends DynamicBaseAdapter
{  
	/**
	 * Host activity used to start other activities, show dialogs and toasts, and own the tasks.
	 */
	private Activity context;
		
	public QuanzChannelPostListAdapter(Activity context, int viewTypeCount)
	{
		super(context, viewTypeCount);
		// Starts with an empty list. getCount, getItem and DelPostTask all work on this same list.
		mData = new LinkedList<ItemDataObject>();
		this.context = context;
	}

	@Override
	protected int mapData2Id(ItemDataObject data)
	{
		return R.layout.quanzi_channel_post_list_item;
	}

	@Override
	protected ViewHolder view2Holder(View view)
	{
		PostsViewHolder postsViewHolder = new PostsViewHolder();
		
		postsViewHolder.postContentView = (ExpandTextView)view.findViewById(R.id.contentTv);
		postsViewHolder.userNameView = (TextView)view.findViewById(R.id.nameTv);
		postsViewHolder.userPhotoView = (RoundImageView) view.findViewById(R.id.headIv);
		postsViewHolder.countView = (TextView) view.findViewById(R.id.channel_post_list_item_comment_count);
		postsViewHolder.zanCountView = (TextView) view.findViewById(R.id.channel_post_list_item_zan_count);
		postsViewHolder.lastTimeView = (TextView) view.findViewById(R.id.channel_post_list_item_channel_name_or_last_time);
		postsViewHolder.deleteBtnView =(TextView) view.findViewById(R.id.channel_post_delete_layout);
		postsViewHolder.zanBtnView = (LinearLayout) view.findViewById(R.id.post_zan_layout);
		postsViewHolder.commentBtnView = (LinearLayout) view.findViewById(R.id.post_comment_layout);
		postsViewHolder.multiImageView = (MultiImageView) view.findViewById(R.id.multiImagView);
		
		return postsViewHolder;
	}

	@Override
	protected void bindView(ViewHolder viewHolder, final ItemDataObject data)
	{
		final PostDO postDO = (PostDO)data.getData();
		
		PostsViewHolder postsViewHolder = (PostsViewHolder)viewHolder;
		
		postsViewHolder.postContentView.setText(postDO.getPostContent());
		postsViewHolder.userNameView.setText(postDO.getUserName());
		postsViewHolder.lastTimeView.setText(postDO.getLastTime());
		// The comment count is numeric, so it is turned into a string by appending to "". The zan
		// count is already a string.
		postsViewHolder.countView.setText(postDO.getCount()+"");
		postsViewHolder.zanCountView.setText(postDO.getZanCount());
		
		// Any non-empty photo value is loaded, with no prefix check. Only an empty value falls
		// back to the default photo.
		if (StringUtils.isNotEmpty(postDO.getUserPhoto())){
			setImageDrawable(postDO.getUserPhoto(), postsViewHolder.userPhotoView);
		}else{
			postsViewHolder.userPhotoView.setImageResource(R.drawable.default_user_photo);
		}
		
		// The grid is shown only for a non-null, non-empty picture list. Tapping an image opens
		// the pager at that position, sized from the tapped view's measured width and height.
		if (postDO.getPic() != null && postDO.getPic().size() > 0)
        {
			postsViewHolder.multiImageView.setVisibility(View.VISIBLE);
			postsViewHolder.multiImageView.setList(postDO.getPic());
			postsViewHolder.multiImageView.setOnItemClickListener(new MultiImageView.OnItemClickListener() {
				@Override
				public void onItemClick(View view, int position) {
					ImagePagerActivity.ImageSize imageSize = new ImagePagerActivity.ImageSize(view.getMeasuredWidth(), view.getMeasuredHeight());
					ImagePagerActivity.startImagePagerActivity(context, postDO.getPic(), position, imageSize);
				}
			});
        	
        }else{
			postsViewHolder.multiImageView.setVisibility(View.GONE);
        }
        
        // Session users whose user type equals "sp" may delete any post. The next branch covers
        // authors deleting their own posts, and it attaches an identical listener.
        if(	   SessionUtil.getSession().getUser()!=null 
			&& StringUtils.isNotEmpty(SessionUtil.getSession().getUser().getUserType()) 
			&& "sp".equals(SessionUtil.getSession().getUser().getUserType())){
    		
        	postsViewHolder.deleteBtnView.setVisibility(View.VISIBLE);
    		postsViewHolder.deleteBtnView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					ActivityUtil.showDialog(context, "确认删除吗?", new DialogEventCallBack(){
						@Override
						protected void doConfirm() {
							Map<String, String> paramValues = new HashMap<String, String>();
			        		paramValues.put("contentid", String.valueOf(postDO.getId()));
			        		new DelPostTask(context, "正在删除...", data)
			        		.execute(paramValues);
						}
					});
				}
    		});
    	}else if(postDO.getUserid() > 0 && SessionUtil.getSession()!=null && SessionUtil.getSession().getUser()!=null && SessionUtil.getSession().getUser().getUserId()!=null && String.valueOf(postDO.getUserid()).trim().equals(SessionUtil.getSession().getUser().getUserId().trim())){
    		// Reached only for non-"sp" users. The post's userid must be positive and its string
    		// form, trimmed, must equal the session user id, trimmed. For example, userid 42
    		// matches a session id of " 42 ".
    		postsViewHolder.deleteBtnView.setVisibility(View.VISIBLE);
    		postsViewHolder.deleteBtnView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					ActivityUtil.showDialog(context, "确认删除吗?", new DialogEventCallBack(){
						@Override
						protected void doConfirm() {
							Map<String, String> paramValues = new HashMap<String, String>();
			        		paramValues.put("contentid", String.valueOf(postDO.getId()));
			        		new DelPostTask(context, "正在删除...", data)
			        		.execute(paramValues);
						}
					});
				}
    		});
    	}else{
    		// Hidden for everyone else, so a reused row never exposes a delete button left over
    		// from another post.
    		postsViewHolder.deleteBtnView.setVisibility(View.GONE);
    	}
        postsViewHolder.commentBtnView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
        		// The id goes in as a long under "postId", and the whole PostDO goes in as
        		// Serializable under "postDo".
        		bundle.putLong("postId", postDO.getId());
        		bundle.putSerializable("postDo", postDO);
        		
        		Intent intent = new Intent(context, QuanziPostDetailListActivity.class);
        		intent.putExtras(bundle);
        		context.startActivity(intent);
			}
        });
          
        postsViewHolder.zanBtnView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				// A user who is not logged in is sent to login with the LOGIN_FROM_POST request
				// code, and no zan request is made.
				if(!SessionUtil.getSession().isLogin()){
					Intent intent = new Intent(context, LoginActivity.class);
					context.startActivityForResult(intent, LoginActivity.LOGIN_FROM_POST);
					return;
				}
				
				Map<String, String> paramValues = new HashMap<String, String>();
				paramValues.put("contentid", postDO.getId()+"");
				// Only the exact value "1" sends the removal request. Any other value, including
				// null, adds a zan.
				if("1".equals(postDO.getIsZan())){//取消赞
					new DeleteZanPostTask(context, "请稍后...", postDO).execute(paramValues);
				}else{//赞
					new AddZanPostTask(context, "请稍后...", postDO).execute(paramValues);
				}
			}
		});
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
		return 0;
	}
	
	/**
	 * 赞/取消赞成功后更新该帖的赞状态和赞数
	 */
	private void changeZan(PostDO postDO, String isZan, int step) {
		postDO.setIsZan(isZan);
		// An empty count is treated as 0. For example, "12" with step -1 becomes "11". A
		// non-numeric count throws NumberFormatException.
		long zanCount = StringUtils.isEmpty(postDO.getZanCount()) ? 0 : Long.parseLong(postDO.getZanCount());
		postDO.setZanCount(String.valueOf(zanCount + step));
		// postDO is the object held in mData, so changing it here and redrawing rebinds the row
		// with the new flag and count.
		notifyDataSetChanged();
	}
	
	class PostsViewHolder extends ViewHolder
	{
		public ExpandTextView postContentView;
		public TextView  userNameView;
		public RoundImageView userPhotoView;
		public TextView countView;
		public TextView zanCountView;
		public TextView lastTimeView;
		public TextView deleteBtnView;
		public LinearLayout zanBtnView;
		public LinearLayout commentBtnView;
		public MultiImageView multiImageView;
	}
	
	/**
	 * Deletes one post on the server and, on code 200, removes its item from the list.
	 */
	class DelPostTask extends TaskWithLoading<Object, JSONObject, Object>
	{
		private ItemDataObject itemDataObject;
		
		protected DelPostTask(Activity activity, String msg,ItemDataObject itemDataObject)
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
			// A null result, or a response without "code", shows the network-error toast.
			JSONObject jsonObject = (JSONObject)result;
			if (jsonObject == null)
				ActivityUtil.show(context, "网络错误");
			else
			{
				if (!jsonObject.has("code"))
					ActivityUtil.show(context, "网络错误");
				else
					try
					{
						
						// Only 200 removes the item and redraws. Any other code shows just the
						// server's msg.
						if (jsonObject.getInt("code") == 200)
						{
							mData.remove(itemDataObject);
							notifyDataSetChanged();
							ActivityUtil.show(context, "删除成功");
						}else
							ActivityUtil.show(context, jsonObject.getString("msg"));
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						ActivityUtil.show(context, "网络错误");
					}
			}
			// Called last, after every branch. The zan tasks instead call it first.
			super.onPostExecute(result);
		}

		protected Object doInBackground(Object[] params)
		{
			JSONObject jsonObject = null;
			Map<String, String> paramValues = (HashMap)params[0];
			try
			{
				// Failures are printed and leave the result null, which onPostExecute treats as a
				// network error.
				jsonObject = OkHttpClientUtil.doPostJSON(MData.url + "content/delete", paramValues);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return jsonObject;
		}
	}
	
	/**
	 * Adds a zan to the post. On success it marks the post as zanned and raises its count by one.
	 */
	class AddZanPostTask extends TaskWithLoading<Object, JSONObject, Object>{
		private PostDO postDO;
		
		protected AddZanPostTask(Activity context, String msg, PostDO postDO) {
			super(context, msg);
			this.postDO = postDO;
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			JSONObject result = null;
			Map<String, String> paramValues = (Map<String, String>)params[0];
			try
			{
				result = OkHttpClientUtil.doPostJSON(MData.url + "content/addZan", paramValues);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			// The base post-execute work runs before the response is handled.
			super.onPostExecute(result);
			JSONObject rt = (JSONObject)result;
			if(rt==null){
				ActivityUtil.showToast(context, "网络错误");
			}else{
				try {
					// When "code" is missing, control falls to getString("msg"). If that key is
					// also absent, the JSONException message is shown instead.
					if(rt.has("code") && rt.getInt("code")==200){
						changeZan(postDO, "1", 1);
						ActivityUtil.showToast(context, "赞成功");
					}else
						ActivityUtil.showToast(context, rt.getString("msg"));
				} catch (JSONException e) {
					e.printStackTrace();
					ActivityUtil.showToast(context, e.getMessage());
				}
			}
		}
	}
	
	/**
	 * Removes the user's zan. On success it sets the flag to "0" and lowers the count by one.
	 */
	class DeleteZanPostTask extends TaskWithLoading<Object, JSONObject, Object>{
		private PostDO postDO;
		
		protected DeleteZanPostTask(Activity context, String msg, PostDO postDO) {
			super(context, msg);
			this.postDO = postDO;
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			JSONObject result = null;
			Map<String, String> paramValues = (Map<String, String>)params[0];
			try
			{
				// Failures are printed and leave the result null, which shows the network-error
				// toast.
				result = OkHttpClientUtil.doPostJSON(MData.url + "content/deleteZan", paramValues);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			JSONObject rt = (JSONObject)result;
			if(rt==null){
				ActivityUtil.showToast(context, "网络错误");
			}else{
				try {
					// Same check as AddZanPostTask. Only 200 calls changeZan, and any other
					// response shows msg or the exception's message.
					if(rt.has("code") && rt.getInt("code")==200){
						changeZan(postDO, "0", -1);
						ActivityUtil.showToast(context, "已取消赞");
					}else
						ActivityUtil.showToast(context, rt.getString("msg"));
				} catch (JSONException e) {
					e.printStackTrace();
					ActivityUtil.showToast(context, e.getMessage());
				}
			}
		}
	}
}
