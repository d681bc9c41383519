/*
 * Shows how many push messages of four kinds are stored on the device and opens a list screen for
 * each kind. Every onResume clears the four lists and reads all stored rows from the database
 * helper's cursor. Each row's content is JSON whose "pushType" picks both the parser and the
 * target list: post, post reply, friend request or new user. The counts are then written into the
 * four labels. Tapping a row passes the matching list as a Serializable extra to its list
 * activity. Rows with empty content, with no "pushType", or with a type that matches no branch are
 * skipped.
 */
package com.selmero.tshirtdiy.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmero.app.EhuaApplication;
import com.selmero.defines.PushMessageType;
import com.selmero.model.ItemDataObject;
import com.selmero.model.PostDO;
import com.selmero.model.PostReplyDO;
import com.selmero.model.PushMessageDO;
import com.selmero.model.UserDO;
import com.selmero.tshirtdiy.R;
import com.selmero.utils.ActivityUtil;
import com.selmero.utils.JsonObjectConvertUtil;
import com.selmero.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowPushMessageActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Used as the Context for the intents and toasts started from this screen.
	 */
	Activity thisActivity;
	private static final String TAG = ShowPushMessageActivity.class
			.getSimpleName();
	private Context context;
	RelativeLayout backRelativeLayout;
	RelativeLayout postMessageBtnView;
	RelativeLayout replyPostMessageBtnView;
	RelativeLayout friendMessageBtnView;
	RelativeLayout noticeMessageBtnView;
	RelativeLayout newUserMessageBtnView;
	TextView postMessageCountTextView;
	TextView replyPostMessageCountTextView;
	TextView friendMessageCountTextView;
	TextView newUserMessageCountTextView;
	/**
	 * These four lists are filled in onResume and read in onClick. They live as long as the
	 * activity and are cleared before each reload, so repeated resumes do not count rows twice.
	 */
	private ArrayList<ItemDataObject> postDataObjects = new ArrayList<ItemDataObject>();
	private ArrayList<ItemDataObject> replyPostDataObjects = new ArrayList<ItemDataObject>();
	private ArrayList<ItemDataObject> friendDataObjects = new ArrayList<ItemDataObject>();
	private ArrayList<ItemDataObject> newUserDataObjects = new ArrayList<ItemDataObject>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		thisActivity = this;
		context = getApplicationContext();
		EhuaApplication.getInstance().getActivityList().add(this);
		setContentView(R.layout.show_pushmessage_layout);
		// No data is loaded here; onResume, which runs after onCreate and again whenever the
		// screen returns to the front, does the reading.
		initView();
	}

	private void initView() {
		this.backRelativeLayout = (RelativeLayout) this
				.findViewById(R.id.push_message_top_back_btn);
		backRelativeLayout.setOnClickListener(this);
		this.newUserMessageBtnView = (RelativeLayout) this
				.findViewById(R.id.push_new_user_layout);
		this.newUserMessageBtnView.setOnClickListener(this);

		this.postMessageBtnView = (RelativeLayout) this
				.findViewById(R.id.push_post_layout);
		this.postMessageBtnView.setOnClickListener(this);

		this.replyPostMessageBtnView = (RelativeLayout) this
				.findViewById(R.id.push_post_reply_layout);
		this.replyPostMessageBtnView.setOnClickListener(this);
		this.friendMessageBtnView = (RelativeLayout) this
				.findViewById(R.id.push_friends_layout);
		this.friendMessageBtnView.setOnClickListener(this);
		this.noticeMessageBtnView = (RelativeLayout) this
				.findViewById(R.id.push_notice_layout);
		this.noticeMessageBtnView.setOnClickListener(this);
		this.postMessageCountTextView = (TextView) this
				.findViewById(R.id.new_post_msg_count);
		this.replyPostMessageCountTextView = (TextView) this
				.findViewById(R.id.new_post_reply_msg_count);

		this.friendMessageCountTextView = (TextView) this
				.findViewById(R.id.new_friend_msg_count);

		this.newUserMessageCountTextView = (TextView) this
				.findViewById(R.id.new_user_reg_msg_count);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 新用户
		case R.id.push_new_user_layout:
			Bundle  newUserBundle = new Bundle();
			// The extra keys ("userList", "postList", "replyPostList" and "applyFriendList") are
			// the names the target activities read back. Each list is an ArrayList, so it can be
			// put as a Serializable.
			newUserBundle.putSerializable("userList",  newUserDataObjects);
			Intent newUserIntent =new Intent(thisActivity, PushMessageNewUserListActivity.class);
			newUserIntent.putExtras(newUserBundle);
			startActivity(newUserIntent);
			break;
		// 新帖子
		case R.id.push_post_layout:
			Bundle  bundle = new Bundle();
			bundle.putSerializable("postList", postDataObjects);
			Intent postListIntent =new Intent(thisActivity, PushMessagePostListActivity.class);
			postListIntent.putExtras(bundle);
			startActivity(postListIntent);
			break;
		// 回帖
		case R.id.push_post_reply_layout:
			Bundle  bundle1 = new Bundle();
			bundle1.putSerializable("replyPostList", replyPostDataObjects);
			Intent replyPostListIntent  = new Intent(thisActivity, PushMessagePostReplyListActivity.class);
			replyPostListIntent.putExtras(bundle1);
			startActivity(replyPostListIntent);
			break;
		// 好友添加申请
		case R.id.push_friends_layout:
			Bundle  newUserFriendBundle = new Bundle();
			newUserFriendBundle.putSerializable("applyFriendList", friendDataObjects);
			Intent newUserFriendIntent =new Intent(thisActivity, PushMessageApplyFriendListActivity.class);
			newUserFriendIntent.putExtras(newUserFriendBundle);
			startActivity(newUserFriendIntent);
			break;
		case R.id.push_message_top_back_btn:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Reads the cursor columns by position: 0 is the message id, 1 the title and 2 the JSON
	 * content. A JSONException from any row stops the reading. Rows read before the failing one
	 * stay in the lists; later rows are not read.
	 */
	private void  initPushMessageData() throws JSONException{
	  
		Cursor dataSet = EhuaApplication.getInstance().getDatabaseHelper().getPushMessageData();
		dataSet.getCount();
        if (dataSet != null) {
        	// The cursor is closed when reading ends, also when a row's content fails to parse.
        	try {
        	while (dataSet.moveToNext()){
        		 int messageId = dataSet.getInt(0);
            	 String title = dataSet.getString(1);
              	 String content = dataSet.getString(2);
              	 if(StringUtils.isNotEmpty(content)){
              		PushMessageDO pushMessageDO = new PushMessageDO();  
              		pushMessageDO.setMessageId(messageId);
              		pushMessageDO.setTitle(title);
              		JSONObject jsonObject = new JSONObject(content);
              		if(jsonObject.has("pushType") ){
              			 int msgType= jsonObject.getInt("pushType");
             			 // "data" is read as text and parsed again as a JSON object. This happens
             			 // before the type is checked, so malformed data throws even for a type
             			 // that matches no branch.
             			 String data = jsonObject.getString("data");
             			 JSONObject dataJson = new JSONObject(data);
             				if(msgType == PushMessageType.SAVEPOST.value){
             					// The post branch passes the whole content object to the parser,
             					// while the other branches pass the inner data object.
             					PostDO postDO =   JsonObjectConvertUtil.parseJson2PostDO(jsonObject);
             					pushMessageDO.setData(postDO);
             					ItemDataObject itemDataObject = new ItemDataObject();
     							itemDataObject.setData(pushMessageDO);
     							this.postDataObjects.add(itemDataObject);
             				}else if( msgType ==  PushMessageType.REPLYPOST.value ){
             					PostReplyDO postReplyDO  = parserJson2PostReply(dataJson );
             					pushMessageDO.setData(postReplyDO);
             					ItemDataObject itemDataObject = new ItemDataObject();
     							itemDataObject.setData(pushMessageDO);
     							this.replyPostDataObjects.add(itemDataObject);
             				}else if( msgType ==  PushMessageType.FRIEND.value ) { // 好友申请添加
             					UserDO userDO =  JsonObjectConvertUtil.parserUserJson(dataJson);
             					pushMessageDO.setData(userDO);
             					ItemDataObject itemDataObject = new ItemDataObject();
     							itemDataObject.setData(pushMessageDO);
     							this.friendDataObjects.add(itemDataObject);
             				}else if( msgType ==  PushMessageType.NEWUSER.value ) { // 新用户注册
             					UserDO userDO =  JsonObjectConvertUtil.parserUserJson(dataJson);
             					pushMessageDO.setData(userDO);
             					ItemDataObject itemDataObject = new ItemDataObject();
              					itemDataObject.setData(pushMessageDO);
              					this.newUserDataObjects.add(itemDataObject);
             				}
              		}
              	 }
        	}
        	} finally {
        		dataSet.close();
        	}
	    }
		
	}
	
	/**
	 * Sets each field only when the key is present and not JSON null; missing fields keep whatever
	 * PostReplyDO starts with. A key whose value has the wrong type still throws JSONException to
	 * the caller.
	 */
	private  PostReplyDO   parserJson2PostReply( JSONObject json ) throws JSONException{
			PostReplyDO postReplyDO = new  PostReplyDO();
			if( json.has("id") && !json.isNull("id") ){
				postReplyDO.setId(json.getLong("id"));
			}
			if( json.has("replyContent") && !json.isNull("replyContent") ){
				postReplyDO.setReplyContent(json.getString("replyContent"));
			}
			if( json.has("userId") && !json.isNull("userId") ){
				postReplyDO.setUserid(json.getLong("userId"));
			}
			if( json.has("nick") && !json.isNull("nick") ){
				postReplyDO.setUserName(json.getString("nick"));
			}
			if( json.has("floorCount") && !json.isNull("floorCount") ){
				postReplyDO.setFloorCount(json.getLong("floorCount"));
			}
			if( json.has("pic") && !json.isNull("pic") ){
				postReplyDO.setPic(json.getString("pic"));
			}
			if( json.has("addressDesc") && !json.isNull("addressDesc") ){
				postReplyDO.setAddressDesc(json.getString("addressDesc"));
			}
			if( json.has("userPhoto") && !json.isNull("userPhoto") ){
				postReplyDO.setUserPhoto(json.getString("userPhoto")); 
			}
			// Only the id, nick, pic, replyContent and floorCount fields are copied from the
			// referenced reply.
			if( json.has("refPostReply") && !json.isNull("refPostReply") ){
				JSONObject refJsonObj = json.getJSONObject("refPostReply");
				
				PostReplyDO replyDO = new  PostReplyDO();
				if( refJsonObj.has("id") && !refJsonObj.isNull("id") ){
					replyDO.setId(refJsonObj.getLong("id"));
				}
				if( refJsonObj.has("nick") && !refJsonObj.isNull("nick") ){
					replyDO.setUserName(refJsonObj.getString("nick"));
				}
				
				if( refJsonObj.has("pic") && !refJsonObj.isNull("pic") ){
					replyDO.setPic(refJsonObj.getString("pic"));
				}
				
				if( refJsonObj.has("replyContent") && !refJsonObj.isNull("replyContent") ){
					replyDO.setReplyContent(refJsonObj.getString("replyContent"));
				}
				if( refJsonObj.has("floorCount") && !refJsonObj.isNull("floorCount") ){
					replyDO.setFloorCount(refJsonObj.getLong("floorCount"));
				}
				postReplyDO.setRefPost(replyDO);
			}
			if( json.has("post") && !json.isNull("post") ){
				// getString turns a nested object into its JSON text, so the post parses whether
				// it arrives as an object or as a JSON string.
				JSONObject  jsonObject = new JSONObject(json.getString("post"));
				PostDO postDo = JsonObjectConvertUtil.parseJson2PostDO(jsonObject);
				postReplyDO.setPostDO(postDo);
			}
			return    postReplyDO ;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing has to happen before reading; otherwise each resume would append the same rows
		// again.
		this.clearDataObjects()  ;
		// On a parse failure a toast is shown, but the counts below are still set from the rows
		// read before the failure.
		try {
			this.initPushMessageData();
		} catch (JSONException e) {
			e.printStackTrace();
			ActivityUtil.show(thisActivity, "获取推送消息数据失败");
		}
		
		// A non-zero count is shown in brackets, e.g. 3 posts gives "有[3]条发帖消息", while zero uses
		// the plain text.
		if( this.postDataObjects.size() > 0  ){
			this.postMessageCountTextView.setText("有["+postDataObjects.size()+"]条发帖消息");
		} else {
			this.postMessageCountTextView.setText("有0条发帖消息");
		}
		if( this.replyPostDataObjects.size() > 0  ){
			this.replyPostMessageCountTextView.setText("有["+this.replyPostDataObjects.size()+"]条回帖消息");
		} else {
			this.replyPostMessageCountTextView.setText("有0条回帖消息");
		}
		if( this.friendDataObjects.size() > 0  ){
			this.friendMessageCountTextView.setText("有["+this.friendDataObjects.size()+"]个好友消息");
		} else {
			this.friendMessageCountTextView.setText("有0个好友消息");
		}
		
		if( this.newUserDataObjects.size() > 0  ){
			this.newUserMessageCountTextView.setText("有["+this.newUserDataObjects.size()+"]个新用户");
		} else {
			this.newUserMessageCountTextView.setText("有0个新用户");
		}
		 
	}
 
	private  void clearDataObjects(){
		this.postDataObjects.clear();
		this.replyPostDataObjects.clear();
		this.friendDataObjects.clear();
		this.newUserDataObjects.clear();
	}
}
