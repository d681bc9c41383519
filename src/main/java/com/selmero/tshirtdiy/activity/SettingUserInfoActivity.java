/*
 * Edit screen for the logged-in user's nickname, sex and introduction. onCreate takes the user
 * from the session, or finishes and opens LoginActivity when nobody is logged in; initView fills
 * the fields and loads an http avatar. Save checks the nickname and posts the three fields to
 * user/updateUserInfo in UpdateUserInfoTask. Only on code 200 does the task copy the sent values
 * into the UserDO taken from the session and close the screen.
 */
package com.selmero.tshirtdiy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.selmero.app.EhuaApplication;
import com.selmero.data.MData;
import com.selmero.model.UserDO;
import com.selmero.okhttp.OkHttpClientUtil;
import com.selmero.session.SessionUtil;
import com.selmero.task.TaskWithLoading;
import com.selmero.tshirtdiy.R;
import com.selmero.utils.ActivityUtil;
import com.selmero.utils.StringUtils;
import com.selmero.utils.VolleySingleton;
import com.selmero.view.RoundImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料：修改昵称、性别和简介，保存到服务器并更新登录用户
 */
public class SettingUserInfoActivity extends Activity implements View.OnClickListener {

	private SettingUserInfoActivity thisActivity;
	private EditText nickView, abstractView;
	private RadioButton maleView;
	private UserDO userDO;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		thisActivity = this;
		EhuaApplication.getInstance().getActivityList().add(this);
		userDO = SessionUtil.getSession().getUser();
		// The return stops setContentView and initView, both of which would read the null userDO.
		if (userDO == null) {
			finish();
			startActivity(new Intent(thisActivity, LoginActivity.class));
			return;
		}
		setContentView(R.layout.activity_setting_user_info_layout);
		initView();
	}

	private void initView() {
		RelativeLayout backView = (RelativeLayout) findViewById(R.id.setting_top_back_btn);
		backView.setOnClickListener(this);
		TextView saveView = (TextView) findViewById(R.id.user_info_save);
		saveView.setOnClickListener(this);
		nickView = (EditText) findViewById(R.id.user_info_nick);
		nickView.setText(userDO.getNick());
		abstractView = (EditText) findViewById(R.id.user_info_abstract);
		abstractView.setText(userDO.getUsinAbstract());
		maleView = (RadioButton) findViewById(R.id.user_info_male);
		// Sex 1 checks male; every other value, including 0, checks female.
		maleView.setChecked(userDO.getSex() == 1);
		((RadioButton) findViewById(R.id.user_info_female)).setChecked(userDO.getSex() != 1);
		RoundImageView photoView = (RoundImageView) findViewById(R.id.user_photo_middle);
		if (StringUtils.isNotEmpty(userDO.getAvatarUrl()) && userDO.getAvatarUrl().startsWith("http://")) {
			ImageLoader imageLoader = VolleySingleton.getInstance().getImageLoader();
			// The 200, 200 arguments cap the size of the decoded avatar bitmap.
			imageLoader.get(userDO.getAvatarUrl(), ImageLoader.getImageListener(photoView,
					R.drawable.item_image_empty, R.drawable.item_image_fail), 200, 200);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_top_back_btn:
			finish();
			break;
		case R.id.user_info_save:
			String nick = nickView.getText().toString().trim();
			if (StringUtils.isEmpty(nick)) {
				ActivityUtil.show(thisActivity, "请输入昵称");
				return;
			}
			// The length is counted after trimming, in chars: 10 Chinese characters pass and 11
			// are rejected.
			if (nick.length() > 10) {
				ActivityUtil.show(thisActivity, "用户昵称不能超过10个字");
				return;
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("nick", nick);
			// Male is sent as "1" and anything else as "0", the same strings onPostExecute parses
			// back with Integer.parseInt.
			map.put("sex", maleView.isChecked() ? "1" : "0");
			// The introduction is sent untrimmed and may be empty.
			map.put("usinAbstract", abstractView.getText().toString());
			new UpdateUserInfoTask(thisActivity, "保存中...").execute(map);
			break;
		}
	}

	class UpdateUserInfoTask extends TaskWithLoading<Object, JSONObject, Object> {
		/**
		 * Set in doInBackground so that onPostExecute applies exactly the values that were sent.
		 */
		private Map<String, String> map;

		protected UpdateUserInfoTask(Activity activity, String msg) {
			super(activity, msg);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected Object doInBackground(Object... params) {
			map = (Map<String, String>) params[0];
			JSONObject response = null;
			try {
				// Any failure of the request is logged and leaves response null, which
				// onPostExecute reports as a network error.
				response = OkHttpClientUtil.doPost(MData.url + "user/updateUserInfo", map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(Object o) {
			super.onPostExecute(o);
			JSONObject response = (JSONObject) o;
			try {
				if (response != null && response.has("code")) {
					// The user object is changed only after the server accepts the update. Any
					// other code shows the server's msg and keeps the screen open for another try.
					if (response.getInt("code") == 200) {
						userDO.setNick(map.get("nick"));
						userDO.setSex(Integer.parseInt(map.get("sex")));
						userDO.setUsinAbstract(map.get("usinAbstract"));
						ActivityUtil.show(thisActivity, "保存成功");
						finish();
					} else {
						ActivityUtil.show(thisActivity, response.getString("msg"));
					}
				} else {
					ActivityUtil.show(thisActivity, "网络错误");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ActivityUtil.show(thisActivity, "网络错误");
			}
		}
	}
}
