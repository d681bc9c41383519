/*
 * Fills the form from the "addressDo" extra when present and checks three required fields on save.
 * It then posts every field as one JSON object to address/save on a background task. The reply
 * decides how the screen exits. Code 200 parses data into a ReceiverAddressDO and returns it with
 * RESULT_OK. Any other code shows msg and keeps the form open for another try. No reply shows
 * 网络错误. The request body differs between editing and adding only in whether addr_id is present.
 */
package com.selmero.tshirtdiy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmero.data.MData;
import com.selmero.model.ReceiverAddressDO;
import com.selmero.okhttp.OkHttpClientUtil;
import com.selmero.task.TaskWithLoading;
import com.selmero.tshirtdiy.R;
import com.selmero.utils.ActivityUtil;
import com.selmero.utils.JsonObjectConvertUtil;
import com.selmero.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增/编辑收货地址: saves the address on the server and returns the saved one as "receiverAddressDO".
 * Started with "addressDo" it edits that address, otherwise it adds a new one.
 */
public class AddReceiverAddressActivity extends FragmentActivity implements
		View.OnClickListener {

	private Activity thisActivity;

	/**
	 * This is null when adding. When it is set, its receiverId goes out as addr_id.
	 */
	private ReceiverAddressDO addressDo;

	private EditText nameView;
	private EditText phoneView;
	private EditText provinceView;
	private EditText cityView;
	private EditText areaView;
	private EditText streetView;
	private CheckBox defaultView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_receiver_address_layout);
		thisActivity = this;
		// getSerializableExtra returns null when the extra is absent, which puts the screen in add
		// mode.
		addressDo = (ReceiverAddressDO) getIntent().getSerializableExtra("addressDo");
		initView();
	}

	private void initView() {
		RelativeLayout backView = (RelativeLayout) findViewById(R.id.add_address_top_back_btn);
		backView.setOnClickListener(this);
		findViewById(R.id.add_address_save_btn).setOnClickListener(this);
		nameView = (EditText) findViewById(R.id.add_address_name);
		phoneView = (EditText) findViewById(R.id.add_address_phone);
		provinceView = (EditText) findViewById(R.id.add_address_province);
		cityView = (EditText) findViewById(R.id.add_address_city);
		areaView = (EditText) findViewById(R.id.add_address_area);
		streetView = (EditText) findViewById(R.id.add_address_street);
		defaultView = (CheckBox) findViewById(R.id.add_address_default);
		// 编辑: 显示原地址
		if (addressDo != null) {
			((TextView) findViewById(R.id.add_address_title)).setText("编辑收货地址");
			nameView.setText(addressDo.getReceiverName());
			phoneView.setText(addressDo.getReceiverPhone());
			provinceView.setText(addressDo.getReceiverProv());
			cityView.setText(addressDo.getReceiverCity());
			areaView.setText(addressDo.getReceiverArea());
			streetView.setText(addressDo.getReceiverAddress());
			// The default flag is stored as the string "1". Any other value, null included, leaves
			// the box unchecked.
			defaultView.setChecked("1".equals(addressDo.getReceiverAddrTop()));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_address_top_back_btn:
			finish();
			break;
		case R.id.add_address_save_btn:
			String name = nameView.getText().toString().trim();
			String phone = phoneView.getText().toString().trim();
			String street = streetView.getText().toString().trim();
			// Only name, phone and street are required. Province, city and area may be empty and
			// are then sent as empty strings.
			if (StringUtils.isEmpty(name) || StringUtils.isEmpty(phone)
					|| StringUtils.isEmpty(street)) {
				ActivityUtil.showToast(thisActivity, "请填写收货人、手机号码和详细地址");
				break;
			}
			Map<String, String> map = new HashMap<String, String>();
			if (addressDo != null) {
				// Only an edit includes addr_id in the request.
				map.put("addr_id", addressDo.getReceiverId());
			}
			map.put("addr_name", name);
			map.put("addr_tel", phone);
			map.put("addr_province", provinceView.getText().toString().trim());
			map.put("addr_city", cityView.getText().toString().trim());
			map.put("addr_area", areaView.getText().toString().trim());
			map.put("addr_address", street);
			// This writes the same "1"/"0" form that initView reads back.
			map.put("addr_top", defaultView.isChecked() ? "1" : "0");
			new SaveReceiverAddressTask(thisActivity, "保存中...").execute(map);
			break;
		default:
			break;
		}
	}

	/**
	 * 保存收货地址异步任务
	 */
	class SaveReceiverAddressTask extends
			TaskWithLoading<Object, JSONObject, Object> {
		protected SaveReceiverAddressTask(Activity activity, String message) {
			super(activity, message);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected JSONObject doInBackground(Object... params) {
			// params[0] is the map built in onClick; the unchecked cast depends on that.
			Map<String, String> map = (Map<String, String>) params[0];
			JSONObject response = null;
			try {
				response = OkHttpClientUtil.doPostJSON(MData.url + "address/save", map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(Object object) {
			super.onPostExecute(object);
			JSONObject result = (JSONObject) object;
			if (result == null) {
				ActivityUtil.showToast(thisActivity, "网络错误");
			} else {
				try {
					// A reply without "code" falls to the else branch. There, a missing msg makes
					// getString throw, and the catch shows the exception's message.
					if (result.has("code") && (result.getInt("code") == 200)) {
						ReceiverAddressDO receiverAddressDO = JsonObjectConvertUtil
								.parseJson2ReceiverAddress(result.getJSONObject("data"));
						Intent intent = new Intent();
						intent.putExtra("receiverAddressDO", receiverAddressDO);
						// The saved address is returned in the same Serializable type that this
						// screen accepts as "addressDo".
						setResult(Activity.RESULT_OK, intent);
						finish();
					} else {
						ActivityUtil.showToast(thisActivity, result.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ActivityUtil.showToast(thisActivity, e.getMessage());
				}
			}
		}
	}
}
