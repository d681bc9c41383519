/*
 * Shows another user's profile, chosen by a long id passed in the launching intent, and lets a
 * logged-in user send that user a friend request. onCreate reads the id and binds the layout, and
 * initView wires the views and calls initUserInformation. That method issues a Volley GET to a
 * signed URL built by getUserInfoUrl, parses the returned user into userDO, and passes it to
 * setUserInfo to fill the views. userDO is the shared state: the friend-request click does nothing
 * while it is null, and ApplyFriendTask posts both users' ids and nicks, then disables the button
 * on success. DownloadImageTask fetches the avatar and shows it enlarged in a popup over a shadow
 * view.
 */
package com.selmero.tshirtdiy.activity;

import android.app.Activity;
import com.selmero.data.MData;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.demo.common.AndroidSecretUtil;
import com.alibaba.demo.common.Parameter;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.selmero.app.EhuaApplication;
import com.selmero.model.UserDO;
import com.selmero.okhttp.OkHttpClientUtil;
import com.selmero.session.SessionUtil;
import com.selmero.task.TaskWithLoading;
import com.selmero.tshirtdiy.R;
import com.selmero.utils.ActivityUtil;
import com.selmero.utils.JsonObjectConvertUtil;
import com.selmero.utils.StringUtils;
import com.selmero.utils.VolleySingleton;
import com.selmero.view.RoundImageView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener for the avatar, both buttons, the back area and the
 * post-count layout, but onClick acts only on the back area and the friend-request button; other
 * ids fall through to default.
 */
public class ShowUserInfoActivity extends Activity implements View.OnClickListener{


    private RoundImageView userImgView;
    private TextView userNickTexView;
    private TextView userDescTextView;
    private TextView userLocationTextView;
    private TextView friendsCountTextView;
    private TextView postsCountTextView;
    private ImageView userSexImgView;
    private ImageView userLevelImgView;
    LinearLayout postCountLayoutView;

    private View backgroundShadowView;
    private RelativeLayout rootView;

    private Button applyFriendBtnView;
    private Button sendPushMessageBtnView;

    private RelativeLayout backView;
    private ApplyFriendTask applyFriendTask;

    private UserDO userDO;
    protected Activity thisActivity;

    private Context context;

    /**
     * Used as the fallback when the intent has no "showPostUser" extra, so the profile request is
     * then sent with id "-1".
     */
    private final Long defaultErrorUserId = -1L;
    private Long userId;

    /**
     * Created in initView before initUserInformation calls show() on it without a null check. Both
     * Volley listeners and onDestroy dismiss it.
     */
    private Dialog loadingDialog = null;

    private RequestQueue requestQueue;

    private PopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = getApplicationContext();
        EhuaApplication.getInstance().getActivityList().add(this);
        thisActivity = this;

        // One application-wide Volley queue is shared through the singleton rather than created
        // per activity.
        requestQueue = VolleySingleton.getInstance().getRequestQueue();

        // 获取要查看的用户ID
        userId = getIntent().getLongExtra("showPostUser",defaultErrorUserId);

        setContentView(R.layout.user_profile);
        initView();
    }

    private void initView() {
        rootView = (RelativeLayout) findViewById(R.id.root_user_layout);
        String loadingText = "加载中...";
        // The dialog must exist before initUserInformation runs at the end of initView.
        loadingDialog = createLoadingDialog(thisActivity,loadingText);

        userImgView = (RoundImageView) findViewById(R.id.user_photo_big);
        userImgView.setOnClickListener(this);
        userNickTexView = (TextView) findViewById(R.id.name);
        userSexImgView = (ImageView) findViewById(R.id.sex_img);
        userLevelImgView = (ImageView) findViewById(R.id.level);
        userDescTextView = (TextView) findViewById(R.id.des);
        userLocationTextView = (TextView) findViewById(R.id.user_location);
        friendsCountTextView = (TextView) findViewById(R.id.friends);
        postsCountTextView = (TextView) findViewById(R.id.my_posts);
        applyFriendBtnView = (Button) findViewById(R.id.btnSendMessage);
        applyFriendBtnView.setOnClickListener(this);

        sendPushMessageBtnView = (Button) findViewById(R.id.btnSendPushMessage);
        sendPushMessageBtnView.setOnClickListener(this);
        // The && short-circuits, so getUser() is read only when a session is logged in.
        if(SessionUtil.getSession().isLogin() && "sp".equals(SessionUtil.getSession().getUser().getUserType())){// 超级用户才有推送给某个用户的权限
            sendPushMessageBtnView.setVisibility(View.VISIBLE);
        }else {
            sendPushMessageBtnView.setVisibility(View.GONE);
        }

        backView = (RelativeLayout) findViewById(R.id.back);
        backView.setOnClickListener(this);
        postCountLayoutView = (LinearLayout) findViewById(R.id.my_posts_count_layout);
        postCountLayoutView.setOnClickListener(this);
        // This runs last so that every view is bound before a response can reach setUserInfo.
        initUserInformation();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btnSendMessage:
                if(SessionUtil.getSession().isLogin()){
                    UserDO sessionUser = SessionUtil.getSession().getUser();
                    // userDO stays null until the profile request succeeds, so taps made while it
                    // is loading, or after it fails, are ignored.
                    if(userDO == null){
                        return;
                    }
                    // User ids are compared with equals, so a request to yourself is blocked on
                    // the client before any network call.
                    if(userDO.getUserId().equals(sessionUser.getUserId())){
                        ActivityUtil.show(thisActivity,"不能加自己为好友");
                        return;
                    }
                    // Each tap builds a new task, and only the latest one is kept in the field for
                    // cancellation in onDestroy.
                    applyFriendTask = new ApplyFriendTask(thisActivity,"发送请求中...");
                    applyFriendTask.execute(userDO);
                }else {
                    ActivityUtil.show(thisActivity,"需要登录才能加好友");
                }
                break;
            default:
                break;
        }
    }

    public void initUserInformation() {

        loadingDialog.show();
        //初始化
        Map<String,String> map =  new HashMap<String,String>();
        // The id travels as a JSON string, e.g. 42L becomes {"id":"42"}.
        map.put("id",userId+"");
        JSONObject jsonObject =new JSONObject(map);

        String requestUrl = getUserInfoUrl(jsonObject.toString());

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    if (jsonObject != null) {
                        // A missing or non-200 code shows nothing to the user; only the dialog is
                        // dismissed below.
                        if(jsonObject.has("code") && jsonObject.getInt("code") == 200){
                            if(jsonObject.has("data") && !jsonObject.isNull("data")){
                                JSONObject userJsonObj = jsonObject.getJSONObject("data");
                                userDO = JsonObjectConvertUtil.parserUserJson(userJsonObj);
                                setUserInfo();
                            }else {
                                // This covers both an absent "data" key and an explicit JSON null.
                                ActivityUtil.show(thisActivity,"查看的用户不存在");
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed after the try/catch so that malformed JSON still closes the dialog.
                loadingDialog.dismiss();
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network or HTTP error only closes the dialog; no message is shown.
                loadingDialog.dismiss();
            }
        };
        // The body is null because every parameter is carried in the query string built by
        // getUserInfoUrl.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                requestUrl,
                (JSONObject) null,
                listener,
                errorListener);
        // Access the RequestQueue through your singleton class.
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Builds the query string serverKey, timestamp, sign, extrasJsonParams. The sign token is
     * computed from the raw extrasJsonParams, but the URL carries the URL-encoded form, e.g.
     * {"id":"42"} becomes %7B%22id%22%3A%2242%22%7D. If encoding throws, the partly built path is
     * returned.
     */
    private String getUserInfoUrl(String extrasJsonParams){
        StringBuilder path = new StringBuilder();
        try {
            // This is milliseconds since the epoch, and the same value is both signed and sent.
            String timestamp = String.valueOf(new Date().getTime());
            List<Parameter> parameters = new ArrayList<Parameter>();
            parameters.add(new Parameter("serverKey", String.valueOf(2016L)));
            parameters.add(new Parameter("timestamp", timestamp));
            parameters.add(new Parameter("extrasJsonParams", extrasJsonParams));
            String token = AndroidSecretUtil.getToken(parameters, "YOUR_APP_SECRET");
            path.append(MData.url);
            path.append("openApi/user/getUserInfo");
            path.append("?").append("serverKey").append("=").append(2016L);
            path.append("&").append("timestamp").append("=").append(timestamp);
            path.append("&").append("sign").append("=").append(token);
            String encodeExtrasJsonParams = URLEncoder.encode(extrasJsonParams, "UTF-8");
            path.append("&").append("extrasJsonParams").append("=").append(encodeExtrasJsonParams);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return path.toString();
    }

    /**
     * 设置用户昵称、头像
     */
    private void setUserInfo(){
        if(userDO != null){
            userNickTexView.setText(userDO.getNick());
            if(StringUtils.isNotEmpty(userDO.getAvatarUrl()) && userDO.getAvatarUrl().startsWith("http://")){
                ImageLoader imageLoader;
                imageLoader = VolleySingleton.getInstance().getImageLoader();
                ImageLoader.ImageListener listener = ImageLoader.getImageListener(userImgView,
                        R.drawable.item_image_empty, R.drawable.item_image_fail);
                imageLoader.get(userDO.getAvatarUrl(), listener,200,200);
            }
            // Falls back to a prompt text when the user has no abstract.
            userDescTextView.setText((StringUtils.isNotEmpty(userDO.getUsinAbstract())) ? userDO.getUsinAbstract() : "说点什么呢？");
            if(userDO.getSex() == 1){
                userSexImgView.setImageDrawable(getResources().getDrawable(R.drawable.gender_male));
            }else {
                userSexImgView.setImageDrawable(getResources().getDrawable(R.drawable.gender_female));
            }
        }
    }
    
    // 添加半透明背景遮罩
    private void setBackgroundShadowView(){
        // The view is added last to rootView at full size so that it draws over the profile. The
        // popup's dismiss listener removes it again.
        backgroundShadowView = new View(thisActivity);
        backgroundShadowView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        backgroundShadowView.setBackgroundColor(getResources().getColor(R.color.detail_sku_out_bg_shadow));
        rootView.addView(backgroundShadowView);
    }

    protected Dialog createLoadingDialog(Context context,String msg) {
        return ActivityUtil.getLoadingDialog(context, msg);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Cancels a pending friend request with interruption and dismisses a still-showing loading
     * dialog, so it is not left attached to a finished activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (applyFriendTask != null && !applyFriendTask.isCancelled()) {
            applyFriendTask.cancel(true);
        }
        if(loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
        applyFriendBtnView.setEnabled(true);
    }

    //异步加载图片
    class DownloadImageTask extends AsyncTask<Object, Integer, Object>{

        @Override
        protected Object doInBackground(Object... params) {
            Bitmap mBitmap = null;
            if(StringUtils.isNotEmpty(userDO.getAvatarUrl()) && userDO.getAvatarUrl().startsWith("http://")){
                try {
                    URL mUrl = new URL(userDO.getAvatarUrl());
                    BufferedInputStream bis = new BufferedInputStream(mUrl.openConnection().getInputStream());
                    BitmapFactory.Options options=new BitmapFactory.Options();
                    // Decodes at half width and half height, e.g. 800x600 becomes 400x300, using a
                    // quarter of the pixel memory.
                    options.inSampleSize = 2;
                    options.inJustDecodeBounds = false;
                    mBitmap=BitmapFactory.decodeStream(bis, null, options);
                }catch (OutOfMemoryError e){
                    e.printStackTrace();
                    // On OutOfMemoryError the whole app is exited through the application object,
                    // and null is returned.
                    EhuaApplication.getInstance().exitAll();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return mBitmap;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if(o instanceof Bitmap){
                final Bitmap mBitmap = (Bitmap) o;
                final View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.popup_image,null);
                ImageView bigImageView = (ImageView) contentView.findViewById(R.id.image_big);
                bigImageView.setImageBitmap(mBitmap);
                setBackgroundShadowView();
                int width = ViewGroup.LayoutParams.MATCH_PARENT;
                int height = ViewGroup.LayoutParams.WRAP_CONTENT;
                // The popup is focusable and touchable outside, and it has a non-null background
                // drawable. Together these let a tap outside the popup or the back key dismiss it.
                popupWindow = new PopupWindow(contentView,width,height,true);
                popupWindow.setAnimationStyle(R.style.item_sku_animation);
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWindow.showAtLocation(userImgView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // On dismiss the shadow view is removed and the bitmap is recycled, since
                        // only this popup's ImageView uses it.
                        contentView.setVisibility(View.GONE);
                        rootView.removeView(backgroundShadowView);
                        if(mBitmap != null && !mBitmap.isRecycled()){
                            mBitmap.recycle();
                            System.gc();
                        }
                    }
                });
            }
        }
    }


    /**
     * 加入朋友的异步请求
     */
    class ApplyFriendTask extends TaskWithLoading<Object,Boolean,Object>{

        ApplyFriendTask(Activity activity,String msg) {
            super(activity, msg);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object... params) {

            UserDO friendUser = (UserDO) params[0];
            UserDO myUser = SessionUtil.getSession().getUser();
            String url = MData.url + "openApi/user/friend/apply";
            Map<String,String> parameters = new HashMap<String,String>();
            parameters.put("userId",myUser.getUserId());
            parameters.put("userNick",myUser.getNick());
            parameters.put("friendId",friendUser.getUserId());
            parameters.put("friendNick",friendUser.getNick());
            JSONObject response = null;
            try {
                response = OkHttpClientUtil.doPost(url,parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(Object o) {
            JSONObject jsonObject = (JSONObject) o;
            try {
                if (jsonObject != null) {
                    if(jsonObject.has("code")){
                        int code = jsonObject.getInt("code");
                        if(code == 200){
                            ActivityUtil.show(thisActivity, "发送请求成功,等待对方确认");
                            // Disabling the button and switching its background stops repeat
                            // requests for the rest of this screen.
                            applyFriendBtnView.setEnabled(false);
                            applyFriendBtnView.setBackgroundDrawable(getResources().getDrawable(R.drawable.user_profile_round_rect_btn_blue_bg_normal));
                        }else {
                            // The server message is joined with the code, e.g. msg "X" and code
                            // 409 give "X,409".
                            ActivityUtil.show(thisActivity,jsonObject.getString("msg") + "," + code);
                        }
                    }else {
                        ActivityUtil.show(thisActivity, "网络错误");
                    }
                }else {
                    ActivityUtil.show(thisActivity,"网络错误");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ActivityUtil.show(thisActivity,"发送请求失败");
            }
            super.onPostExecute(o);
        }
    }
}
