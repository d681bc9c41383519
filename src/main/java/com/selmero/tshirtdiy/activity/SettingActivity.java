/*
 * Shows a settings screen whose rows each send a click to one action: opening another screen,
 * showing a short message, building a filtered share chooser, or logging out. onCreate adds the
 * activity to the application's activity list and reads this package's info for the version row.
 * It then inflates the layout and, through initView, wires every row to the single onClick
 * handler. onResume refills the nickname and avatar from the current session each time the screen
 * returns, so changes made on the user-info screen appear on return.
 */
package com.selmero.tshirtdiy.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.selmero.app.EhuaApplication;
import com.selmero.model.UserDO;
import com.selmero.session.SessionUtil;
import com.selmero.tshirtdiy.R;
import com.selmero.utils.ActivityUtil;
import com.selmero.utils.StringUtils;
import com.selmero.utils.VolleySingleton;
import com.selmero.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends Activity implements View.OnClickListener {

    private static final String TAG = SettingActivity.class.getSimpleName();

    RelativeLayout diyExplainLayoutView;
    RelativeLayout aboutUsBtnView;
    RelativeLayout shareWxBtnView;
    RelativeLayout cleanBtnView;
    LinearLayout checkVersionBtnView;
    RelativeLayout contactLayoutView;
    RelativeLayout suggestLayoutView;

    RelativeLayout backRelativeLayout;
    TextView logoutButton;
    Activity thisActivity;

    private Context context;

    PackageManager manager;
    /**
     * Stays null when the package lookup in onCreate throws; the version row reads versionName
     * from it.
     */
    PackageInfo packageInfo = null;

    private RelativeLayout userLayoutView;
    private RoundImageView userPhotoView;
    private TextView userNickView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this call
        // must stay ahead of the layout inflation below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        thisActivity = this;
        // Adds this screen to the activity list held by the application.
        EhuaApplication.getInstance().getActivityList().add(this);

        manager = this.getPackageManager();
        try {
            // Flags 0 asks for the basic package info only, which is enough for versionName.
            packageInfo = manager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The application context is used as the source of several navigation intents in onClick.
        context = this.getApplicationContext();
        setContentView(R.layout.activity_setting_layout);
        // initView must follow setContentView, because findViewById only finds views once the
        // layout is inflated.
        initView();
    }

    /**
     * Every clickable row registers this activity as its listener, so which action runs depends
     * only on the view id checked in onClick. The photo and nickname views are only looked up here
     * and are filled later from onResume.
     */
    private void initView() {
        userLayoutView = (RelativeLayout) findViewById(R.id.setting_info_layout);
        userLayoutView.setOnClickListener(this);
        userPhotoView = (RoundImageView) findViewById(R.id.user_photo_middle);
        userNickView = (TextView) findViewById(R.id.setting_nickname_text);

        logoutButton = (TextView) findViewById(R.id.exit_layout);
        logoutButton.setOnClickListener(this);//退出登陆

        backRelativeLayout = (RelativeLayout) findViewById(R.id.setting_top_back_btn);
        backRelativeLayout.setOnClickListener(this);//返回

        diyExplainLayoutView = (RelativeLayout) findViewById(R.id.diy_explain_layout);
        diyExplainLayoutView.setOnClickListener(this);// DIY说明

        aboutUsBtnView = (RelativeLayout) findViewById(R.id.aboutus_layout);
        aboutUsBtnView.setOnClickListener(this);// 关于我们

        shareWxBtnView = (RelativeLayout) findViewById(R.id.setting_sync_layout);
        shareWxBtnView.setOnClickListener(this);// 分享

        cleanBtnView = (RelativeLayout) findViewById(R.id.clear_layout);
        cleanBtnView.setOnClickListener(this);//清缓存

        checkVersionBtnView = (LinearLayout) findViewById(R.id.checkv_layout);
        checkVersionBtnView.setOnClickListener(this);// 检测版本

        contactLayoutView = (RelativeLayout) findViewById(R.id.contact_layout);//联系我们
        contactLayoutView.setOnClickListener(this);

        suggestLayoutView = (RelativeLayout) findViewById(R.id.suggest_layout);//产品意见
        suggestLayoutView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; an id not listed reaches the default branch and
        // nothing happens.
        switch (v.getId()) {
            case R.id.setting_sync_layout:
                syncShare();
                break;
            case R.id.clear_layout:
                ActivityUtil.show(thisActivity, "已清理缓存");
                break;
            case R.id.setting_info_layout: {
                Intent userInfoIntent = new Intent(context, SettingUserInfoActivity.class);
                startActivity(userInfoIntent);
            }
            break;
            case R.id.diy_explain_layout: {
                Intent intent = new Intent(context, DiyExplainActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.aboutus_layout: {
                Intent intent = new Intent(context, AboutUsActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.contact_layout: {
                Intent intent = new Intent(thisActivity, ContactUsActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.suggest_layout: {
                Intent intent = new Intent(thisActivity, SuggestActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.checkv_layout:
                // Builds the message from the versionName read in onCreate.
                ActivityUtil.show(thisActivity, "版本:" + packageInfo.versionName);
                break;
            case R.id.exit_layout:
                logout();
                break;
            case R.id.setting_top_back_btn:
                finish();
                break;

            default:
                break;
        }
    }

    private void initUserInfo() {
        UserDO userDO = SessionUtil.getSession().getUser();
        if (userDO != null) {
            userNickView.setText(userDO.getNick());
            if (StringUtils.isNotEmpty(userDO.getAvatarUrl())
                    && userDO.getAvatarUrl().startsWith("http://")) {
                ImageLoader imageLoader = VolleySingleton.getInstance().getImageLoader();
                ImageLoader.ImageListener listener = ImageLoader.getImageListener(userPhotoView,
                        R.drawable.item_image_empty, R.drawable.item_image_fail);
                imageLoader.get(userDO.getAvatarUrl(), listener, 200, 200);
            }
        }
    }

    /**
     * Queries every activity that accepts a text/plain ACTION_SEND. It keeps those whose package
     * name contains one of four substrings and builds one intent per kept app, bound to that
     * package. The first intent becomes the chooser's base and the rest are offered as initial
     * intents. When the query returns no activities at all, nothing happens and no message is
     * shown.
     */
    private void syncShare() {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(intent, 0);
        if (!resInfo.isEmpty()) {
            List<Intent> targetedShareIntents = new ArrayList<Intent>();
            for (ResolveInfo info : resInfo) {
                Intent targeted = new Intent(Intent.ACTION_SEND);
                targeted.setType("image/*");
                ActivityInfo activityInfo = info.activityInfo;

                // 只保留QQ空间、腾讯、微博、人人的分享目标
                if (activityInfo.packageName.contains("qzone")
                        || activityInfo.packageName.contains("tencent")
                        || activityInfo.packageName.contains("weibo")
                        || activityInfo.packageName.contains("renren")) {
                    if (activityInfo.packageName.contains("tencent")) {
                        targeted.setType("text/plain");
                    }
                    targeted.putExtra(Intent.EXTRA_TEXT, "我正在使用衣画app，量身定制个性化衣服的app应用，赶快下载一个试试吧！http://android.myapp.com/myapp/detail.htm?apkName=com.selmero.tshirtdiy");

                    // Starts each chosen target in a new task.
                    targeted.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Binding the package makes each intent open only that one app instead of any
                    // matching handler.
                    targeted.setPackage(activityInfo.packageName);
                    targetedShareIntents.add(targeted);
                } else {
                    continue;
                }
            }
            if (targetedShareIntents.size() > 0) {
                // The chooser needs a base intent, and removing it from the list keeps it from
                // appearing twice. For example, three matches give one base and two extra entries.
                Intent chooserIntent = Intent.createChooser(
                        targetedShareIntents.remove(0), "分享到");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                        targetedShareIntents.toArray(new Parcelable[]{}));
                startActivity(chooserIntent);
            } else {
                // Reached only when some share handlers exist but none match the package filter.
                ActivityUtil.show(thisActivity, "对不起，没有可分享到的应用。");
            }
        }
    }

    /**
     * The screen finishes first, then the stored token, the application's token and the in-memory
     * user are cleared, and only then does the login screen open. The new activity is started from
     * this activity even though finish() was already called.
     */
    public void logout() {
        finish();
        EhuaApplication.getInstance().getDatabaseHelper().delUserToken();
        EhuaApplication.getInstance().setUserToken(null);
        SessionUtil.getSession().setUser(null);

        Intent intent = new Intent(thisActivity, LoginActivity.class);
        startActivity(intent);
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
        // Refreshing here rather than in onCreate picks up a nickname or avatar changed on the
        // user-info screen.
        initUserInfo();
    }
}
