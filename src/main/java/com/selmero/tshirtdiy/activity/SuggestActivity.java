/*
 * Lets the user type feedback and submit it. An empty text is rejected with a toast before any
 * request is made; otherwise onClick passes the text under "content" to SendSuggestTask, which
 * posts it to suggest/save. A 200 code shows success and closes the screen, another code shows the
 * server's "msg", and a null response or missing code shows a network error.
 */
package com.selmero.tshirtdiy.activity;

import android.app.Activity;
import com.selmero.data.MData;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmero.okhttp.OkHttpClientUtil;
import com.selmero.task.TaskWithLoading;
import com.selmero.tshirtdiy.R;
import com.selmero.utils.ActivityUtil;
import com.selmero.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 */
public class SuggestActivity extends Activity implements View.OnClickListener{

    private SuggestActivity thisActivity;

    private RelativeLayout backView;
    private EditText contentView;
    private TextView sendView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        thisActivity = this;
        setContentView(R.layout.activity_suggest_layout);
        initView();
    }

    private void initView(){
        backView = (RelativeLayout) findViewById(R.id.my_top_back_btn);
        backView.setOnClickListener(this);

        contentView = (EditText) findViewById(R.id.suggest_txt);

        sendView = (TextView) findViewById(R.id.activity_suggest_send);
        sendView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.my_top_back_btn:
                finish();
                break;
            case R.id.activity_suggest_send:
                String suggestContent = contentView.getText().toString();
                if(StringUtils.isEmpty(suggestContent)){
                    ActivityUtil.showToast(thisActivity,"请输入意见");
                    return;
                }
                Map<String,String> params = new HashMap<String,String>();
                params.put("content",suggestContent);
                // A new task is created on each tap, with the parameter map passed as its single
                // argument.
                new SendSuggestTask(thisActivity,"提交中...").execute(params);
                break;
        }
    }

    class SendSuggestTask extends TaskWithLoading<Object,JSONObject,Object> {

        protected SendSuggestTask(Activity activity, String msg) {
            super(activity, msg);
        }

        @Override
        protected Object doInBackground(Object... params) {
            // Unchecked cast: onClick always passes a Map<String,String> as the first argument.
            Map<String,String> map = (Map<String, String>) params[0];
            JSONObject response = null;
            try {
                // Any exception from the post leaves response null, so onPostExecute reports a
                // network error.
                response = OkHttpClientUtil.doPost(MData.url + "suggest/save",map);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(Object o) {
            // The superclass step runs before the result is handled, unlike ApplyFriendTask in
            // ShowUserInfoActivity, which calls it last.
            super.onPostExecute(o);
            JSONObject response = (JSONObject) o;
            try {
                if(response != null && response.has("code")){
                    int code = response.getInt("code");
                    if (code == 200) {
                        ActivityUtil.show(thisActivity, "提交成功");
                        // The screen closes only after a successful save, so the typed text stays
                        // for a retry on failure.
                        finish();
                    } else {
                        ActivityUtil.show(thisActivity, response.getString("msg"));
                    }
                }else {
                 ActivityUtil.show(thisActivity, "网络错误");
                }
            } catch (JSONException e) {
              e.printStackTrace();
              // A JSON parsing error shows the exception's own message to the user.
              ActivityUtil.show(thisActivity, e.getMessage());
            }
        }
    }
}
