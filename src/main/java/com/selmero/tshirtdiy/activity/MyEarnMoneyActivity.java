/*
 * Shows the user's total earnings and lets them request a withdrawal. initMoney posts for the
 * balance and writes data.money into allMoneyView. Tapping that amount opens the earnings detail
 * list. Tapping the apply button parses the shown text, rejects amounts of zero or less, disables
 * the button and runs GetMoneyTask, whose onPostExecute turns the button back on and toasts the
 * outcome. The shown text is the only link between the loaded balance and the withdrawal check.
 */
package com.selmero.tshirtdiy.activity;

import android.app.Activity;
import com.selmero.data.MData;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmero.app.EhuaApplication;
import com.selmero.data.DesVolleyResponseListener;
import com.selmero.okhttp.OkHttpClientUtil;
import com.selmero.task.TaskWithLoading;
import com.selmero.tshirtdiy.R;
import com.selmero.utils.ActivityUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MyEarnMoneyActivity extends Activity implements View.OnClickListener{

	private RelativeLayout backView;
	private Context context;
	private Activity thisActivity;
	private TextView getMoneyView;
	private RelativeLayout moneyView;
	private TextView allMoneyView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		thisActivity = this;
		context = this.getApplicationContext();
		EhuaApplication.getInstance().getActivityList().add(this);
		setContentView(R.layout.earn_money_layout);
		initView();
		initMoney();
	}
	
	private void initView() {
		moneyView = (RelativeLayout)findViewById(R.id.money_view);
		// The money panel is made visible as soon as the views are looked up.
		moneyView.setVisibility(View.VISIBLE);
		getMoneyView = (TextView)findViewById(R.id.s_q_money);
		getMoneyView.setOnClickListener(this);
		allMoneyView = (TextView)findViewById(R.id.all_money);
		allMoneyView.setOnClickListener(this);
		backView = (RelativeLayout)findViewById(R.id.item_money_top_back_btn);
		backView.setOnClickListener(this);
	}
	
	private void initMoney() {
		OkHttpClientUtil.volleyPost(MData.url + "usercenter/getInCome", new DesVolleyResponseListener() {
			@Override
			public void doResponse() {
				// A null reply is reported as a failure to get earnings; only code 200 updates the
				// amount.
				JSONObject result = getDesJsonMessage();
				if(result == null) {
					ActivityUtil.showToast(thisActivity, "获取用户收益数据失败");
				} else {
					try {
						if(result.has("code") && result.getInt("code") == 200) {
							// The amount is shown exactly as sent; a missing data or money key
							// throws JSONException and is shown as a toast.
							allMoneyView.setText(result.getJSONObject("data").getString("money"));
						} else {
							ActivityUtil.showToast(thisActivity, result.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ActivityUtil.showToast(thisActivity, e.getMessage());
					}
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.item_money_top_back_btn: finish();	//返回
				break;
			case R.id.all_money: 
				Intent intent = new Intent(thisActivity, GainsDetailListActivity.class);
				startActivity(intent);
				break;
			case R.id.s_q_money: //申请提现
				// The check reads the displayed text: "0.00" parses to 0.0 and stops with a toast,
				// while "12.5" goes ahead. Text that is not a number makes Double.valueOf throw
				// NumberFormatException.
				if(Double.valueOf(allMoneyView.getText().toString()) <= 0) {
					ActivityUtil.showToast(thisActivity, "金额必须大于0");
					return;
				}
				// The button stays disabled while the request runs, so repeated taps send nothing;
				// onPostExecute turns it back on for every outcome.
				getMoneyView.setEnabled(false);
				new GetMoneyTask(thisActivity, "提交中...").execute();
				break;
		}
	}
	
	/**
	 * 申请提现
	 */
	class GetMoneyTask extends TaskWithLoading<Object, JSONObject, Object>{

		protected GetMoneyTask(Activity activity, String msg) {
			super(activity, msg);
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			// Any exception is printed and null is returned, which onPostExecute reports as a
			// network error.
			JSONObject response = null;
			try {
				response = OkHttpClientUtil.doPostJSON(MData.url + "usercenter/applyGetMoney");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}
		
		@Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // The button is turned back on before any branch, so it is usable again after success,
            // an error reply or a parse failure.
            getMoneyView.setEnabled(true);
            JSONObject result = (JSONObject)o;
            if(result == null) {
            	ActivityUtil.showToast(thisActivity, "网络错误");
            } else {
            	try {
					// Success only shows a toast; the displayed balance is not reloaded.
					if(result.has("code") && result.getInt("code") == 200) {
						ActivityUtil.showToast(thisActivity, "申请提现成功");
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

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
