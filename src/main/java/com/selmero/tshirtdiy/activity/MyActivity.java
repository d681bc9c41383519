/*
 * Shows the personal center: a profile header, follow, fan and post counts, message badges and a
 * grid menu, each of which opens another screen. onCreate builds the views and, if the session is
 * logged in, starts GetUserFollowsTask, which posts to the server and writes three counters from
 * the JSON reply. onResume refills the nickname and avatar from the session every time the screen
 * comes back. Each tap checks the session first and, when logged out, opens the login screen with
 * request code LOGIN_FROM_MY; onActivityResult watches for that code and reloads the counters. A back
 * press shows a warning, and a second press within two seconds closes every tracked activity.
 */
package com.selmero.tshirtdiy.activity;

import android.app.Activity;
import com.selmero.data.MData;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.selmero.adapter.UserCenterGridAdapter;
import com.selmero.app.EhuaApplication;
import com.selmero.model.UserCenterGridDO;
import com.selmero.model.UserDO;
import com.selmero.okhttp.OkHttpClientUtil;
import com.selmero.session.SessionUtil;
import com.selmero.task.TaskWithLoading;
import com.selmero.tshirtdiy.R;
import com.selmero.utils.ActivityUtil;
import com.selmero.utils.StringUtils;
import com.selmero.utils.VolleySingleton;
import com.selmero.view.RoundImageView;
import com.selmero.view.UserCenterGridView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MyActivity extends FragmentActivity implements View.OnClickListener{
	
	private static final String TAG = MyActivity.class.getSimpleName();
	private LinearLayout myDynLayoutView;	//动态布局
	private LinearLayout myFocusLayoutView;	//关注布局
	private LinearLayout myFunsLayoutView;	//粉丝布局
	private TextView myGzCountTextView;		//关注数量布局
	private TextView myFunsCountTextView;		//粉丝数量布局
	private TextView myContentCountTextView;		//发布数量布局
	private Context context;
	private ImageView messageImageView; //我收到的消息
	private ImageView pushMessageImageView; //向我推送的消息
	private TextView messageCountTextView;	//收到消息数量
	private TextView pushMessageCountTextView;	//收到推送消息数量
	private RelativeLayout coverLayout;
	private RoundImageView userImgView;		//用户头像
	private TextView userNickTexView;		//用户昵称
	private UserDO userDO;
	private ScrollView rootView;
	private ImageView settingImageView;
	private LinearLayout backView;	//返回按钮
	private UserCenterGridView gridview;
	
	/**
	 * Keeps this Activity so the anonymous listener and the inner task can pass it to toasts and
	 * intents.
	 */
	protected Activity myActivity;
	/**
	 * Time in milliseconds of the last back press that showed the warning; starting at 0 means the
	 * first press is always outside the two-second window.
	 */
	private long firstClickBackTime = 0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this.getApplicationContext();
		// Registering in the application-wide list lets exitAll, called from onKeyDown, finish
		// this screen too.
		EhuaApplication.getInstance().getActivityList().add(this);
		myActivity = this;
		setContentView(R.layout.activity_user_layout);
		// initView must run first, because the task started by initUserFollows writes into the
		// text views it looks up.
		initView();
		initUserFollows();
	}
	
	public void initView() {
		rootView = (ScrollView)findViewById(R.id.scroll_view);
		// Resets the scroll to the top; onResume does the same on every return.
		rootView.smoothScrollTo(0, 0);
		myGzCountTextView = (TextView)findViewById(R.id.user_follower_num);
		myFunsCountTextView = (TextView)findViewById(R.id.user_following_num);
		myContentCountTextView = (TextView)findViewById(R.id.content_count);
		myFocusLayoutView = (LinearLayout)findViewById(R.id.followers_container);
		myFocusLayoutView.setOnClickListener(this);
		myFunsLayoutView = (LinearLayout)findViewById(R.id.following_container);
		myFunsLayoutView.setOnClickListener(this);
		myDynLayoutView = (LinearLayout)findViewById(R.id.posts_container);
		myDynLayoutView.setOnClickListener(this);
		coverLayout = (RelativeLayout)findViewById(R.id.cover_layout);
		coverLayout.setOnClickListener(this);
		messageCountTextView = (TextView)findViewById(R.id.message_count);
		pushMessageCountTextView = (TextView)findViewById(R.id.push_message_count);
		userImgView = (RoundImageView)findViewById(R.id.user_photo_big);
		userImgView.setOnClickListener(this);
		userNickTexView = (TextView)findViewById(R.id.userNick);
		settingImageView = (ImageView)findViewById(R.id.setting_image);
		settingImageView.setOnClickListener(this);
		messageImageView = (ImageView)findViewById(R.id.message_image);
		messageImageView.setOnClickListener(this);
		pushMessageImageView = (ImageView)findViewById(R.id.push_message_image);
		pushMessageImageView.setOnClickListener(this);
		backView = (LinearLayout)findViewById(R.id.back);
		backView.setOnClickListener(this);
		gridview = (UserCenterGridView) findViewById(R.id.gridview);
	    // The grid takes its items from UserCenterGridAdapter, built with this Activity.
	    gridview.setAdapter(new UserCenterGridAdapter(this));
	    gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view,
	                                int position, long id) {
	        	// Casts the parent back to the grid and sends the tapped item to clickGrid, which
	        	// checks the login and dispatches by code.
	        	UserCenterGridView gv = (UserCenterGridView) parent;
				UserCenterGridDO userCenterGridDO = (UserCenterGridDO)gv.getItemAtPosition(position);
				clickGrid(userCenterGridDO);
	        }
	    });
	}
	//初始化自己关注数
		private void initUserFollows() {
			// Sends no request when logged out, so the counters keep whatever setUserInfo or the
			// layout put there until a login returns through LOGIN_FROM_MY.
			if(SessionUtil.getSession().isLogin()) {
				GetUserFollowsTask task = new GetUserFollowsTask(this, "加载中...");
				task.execute();
			}
		}
		/**
		 * 异步读取用户关注数
		 */
		class GetUserFollowsTask extends TaskWithLoading<Object, JSONObject, Object> {

			protected GetUserFollowsTask(Activity activity, String msg) {
				super(activity, msg);
			}

			@Override
			protected Object doInBackground(Object... params) {
				// Any exception is printed and null is returned, which onPostExecute reports as a
				// network error; the request body is an empty map.
				JSONObject response = null;
				try {
					response = OkHttpClientUtil.doPost(MData.url + "usercenter/getFocus", new HashMap<>());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return response;
			}
			
			@Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                JSONObject result = (JSONObject)o;
                if(result == null) {
                	ActivityUtil.showToast(myActivity, "网络错误");
                } else {
                	try {
						// Only code 200 counts as success. A reply with no code falls to the else
						// branch, where a missing msg makes getString throw JSONException, caught
						// below and shown as a toast.
						if(result.has("code") && result.getInt("code") == 200) {
							JSONObject data = result.getJSONObject("data");
							// Each count is shown as sent, or as "0" when empty, so focusCount
							// "12" shows 12 and "" shows 0; a missing key throws JSONException and
							// no later counter is set.
							myGzCountTextView.setText(StringUtils.isNotEmpty(data.getString("focusCount")) ? data.getString("focusCount") : "0");
							myFunsCountTextView.setText(StringUtils.isNotEmpty(data.getString("fansCount")) ? data.getString("fansCount") : "0");
							myContentCountTextView.setText(StringUtils.isNotEmpty(data.getString("dycount")) ? data.getString("dycount") : "0");
						} else {
							ActivityUtil.showToast(myActivity, result.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ActivityUtil.showToast(myActivity, e.getMessage());
					}
                }
			}
		}
	
	/**
	 * 宫格菜单点击
	 * @param userCenterGridDO
	 */
	private void clickGrid(UserCenterGridDO userCenterGridDO) {
		// Logged-out users are sent to login with LOGIN_FROM_MY, so onActivityResult reloads the counters
		// afterwards.
		if(!SessionUtil.getSession().isLogin()) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivityForResult(intent, LoginActivity.LOGIN_FROM_MY);
		} else {
			// Dispatch compares the code string exactly; any other code, including null, shows the
			// unsupported-menu toast.
			if("my_order".equals(userCenterGridDO.getCode())) {	//我的订单
				Intent intent = new Intent(this, MyOrdersActivity.class);
				startActivity(intent);
			} else if("my_fashion".equals(userCenterGridDO.getCode())) {	//我的时装作品
				Intent intent = new Intent(this, MyFashionActivity.class);
				startActivity(intent);
			} else if("my_coup".equals(userCenterGridDO.getCode())) {	//优惠券
				Intent intent = new Intent(this, MyCouponActivity.class);
				startActivity(intent);
			} else if("my_get_money".equals(userCenterGridDO.getCode())) {	//赚钱
				Intent intent = new Intent(this, MyEarnMoneyActivity.class);
				startActivity(intent);
			} else {
				ActivityUtil.showToast(this, "不支持的菜单");
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// The session check covers every view wired to this listener, the back button included, so
		// a logged-out tap on back opens login instead of finishing.
		if(SessionUtil.getSession().isLogin() == false) {	//未登录	
			Intent intent = new Intent(myActivity, LoginActivity.class);
			startActivityForResult(intent, LoginActivity.LOGIN_FROM_MY);
		} else {
			switch(v.getId()){
				case R.id.cover_layout : 	//用户头像
					// The cover layout and the setting icon both open SettingActivity, passing the
					// string resource id for this screen under ACTIVITY_NAME_KEY.
					Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("ACTIVITY_NAME_KEY", R.string.activity_name_of_my);
					intent.putExtras(bundle);
					startActivity(intent);
					break;
				case R.id.followers_container: 	//我关注的人
					Intent attentionIntent = new Intent(myActivity, MyFollowsActivity.class);
					startActivity(attentionIntent);
					break;
				case R.id.message_image:	//消息图标
					// Only hides the badge; no screen is opened.
					messageCountTextView.setVisibility(View.INVISIBLE);
					break;
				case R.id.push_message_image:	//推送消息图标
					// The push badge is cleared and hidden before the push message list is opened,
					// so it stays empty on return.
					pushMessageCountTextView.setText("");
					pushMessageCountTextView.setVisibility(View.INVISIBLE);
					Intent showPushMessageIntent = new Intent(myActivity, ShowPushMessageActivity.class);
					startActivity(showPushMessageIntent);
					break;
				case R.id.following_container:	//我的粉丝
					Intent funsIntent = new Intent(myActivity, MyFunsActivity.class);
					startActivity(funsIntent);
					break;
				case R.id.posts_container:	//我发布的内容
					Intent postsIntent = new Intent(myActivity, MyPostsActivity.class);
					startActivity(postsIntent);
					break;	
				case R.id.relation_button:	//用户信息
					Intent userInfoIntent = new Intent(context,SettingUserInfoActivity.class);
					startActivity(userInfoIntent);
					break;
				case R.id.setting_image:	//设置
					if(SessionUtil.getSession().isLogin()==false) {	//未登录	
						Intent loginIntent = new Intent(myActivity, LoginActivity.class);
						startActivity(loginIntent);
					} else {
						Intent intent1 = new Intent(getApplicationContext(), SettingActivity.class);
						Bundle bundle1 = new Bundle();
						bundle1.putInt("ACTIVITY_NAME_KEY", R.string.activity_name_of_my);
						intent1.putExtras(bundle1);
						startActivity(intent1);
					}
					break;
				case R.id.back:	//返回
					finish();
					break;
				default : 
					break;
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode, Intent data){
		// The counters reload after LOGIN_FROM_MY whatever the resultCode; a cancelled login leaves the
		// session logged out, so initUserFollows sends nothing.
		switch (requestCode) {
			case LoginActivity.LOGIN_FROM_MY:
				initUserFollows();
				break;
			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	//用户设置信息
	private void setUserInfo(){
		// A null user resets the header to the not-logged-in label, clears the avatar and sets all
		// three counters to 0.
		userDO = SessionUtil.getSession().getUser();
		if (userDO==null){
			userNickTexView.setText("未登陆");
			userImgView.setImageDrawable(null);
			myGzCountTextView.setText("0");
			myFunsCountTextView.setText("0");
			myContentCountTextView.setText("0");
		} else{
			userNickTexView.setText(userDO.getNick()==null || "".equals(userDO.getNick())?"未知昵称":userDO.getNick());
			if(StringUtils.isNotEmpty(userDO.getAvatarUrl()) && userDO.getAvatarUrl().startsWith("http://")) {
				//加载异步图片
				ImageLoader imageLoader = VolleySingleton.getInstance().getImageLoader();
				ImageLoader.ImageListener listener = ImageLoader.getImageListener(userImgView,
				        R.drawable.item_image_empty, R.drawable.item_image_fail);
				imageLoader.get(userDO.getAvatarUrl(), listener);
			}
		}
	}
	
	//响应后退键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Example: first press at 10000 with firstClickBackTime 0 gives a gap over 2000, so it
			// warns and stores 10000. A press at 11500 (gap 1500) exits, while one at 12500 (gap
			// 2500) warns again.
			long secondClickBackTime = System.currentTimeMillis();
			if (secondClickBackTime - firstClickBackTime > 2000) {
				ActivityUtil.show(myActivity, "再按一次返回键，退出衣画APP");
				firstClickBackTime = secondClickBackTime;
				consumed = true;
				break;
			}
			EhuaApplication.getInstance().exitAll();
			//退出后继续交给默认处理
		default:
			consumed = super.onKeyUp(keyCode, event);
			break;
		}
		return consumed;
	}
	
	//touch事件
	@Override
	public boolean onTouchEvent(MotionEvent event){
		return super.onTouchEvent(event);
	}
	
	//onPause事件
	@Override
	protected void onPause(){
		super.onPause();
	}
	
	//onResume事件
	@Override
	protected void onResume(){
		super.onResume();
		// Runs after every return, login included, so the header always matches the current
		// session.
		setUserInfo();
		if (rootView != null) {
			rootView.smoothScrollTo(0, 0);
		}
	}
	
	//onDestroy事件
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
	
	
}
