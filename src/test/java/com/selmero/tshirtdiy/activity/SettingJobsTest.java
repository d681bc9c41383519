/*
 * Drives the settings screen and the screens it opens under Robolectric, against a stub backend
 * and a login done before each test. The helpers open a fully set-up activity, click a view and
 * report where the click led, and spin the main looper until a toast appears. The tests check the
 * shown nickname, the share chooser, the cache and version toasts, each row's target screen, and
 * that logout clears the token and session. They also check that feedback and profile edits reach
 * the stub server's data.
 */
package com.selmero.tshirtdiy.activity;

import static com.selmero.TestSupport.idleMainUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.selmero.TestSupport;
import com.selmero.app.EhuaApplication;
import com.selmero.session.SessionUtil;
import com.selmero.tshirtdiy.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/** The settings screen and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {

	/**
	 * The stub server from TestSupport; tests read its seed data to confirm what the app sent.
	 */
	private StubServer stub;

	@Before
	public void setUp() throws Exception {
		// A fresh stub and the same phone number's login for every test; the checks on user id 1
		// below depend on this login.
		stub = TestSupport.stub();
		TestSupport.login("13800000001");
	}

	static <T extends Activity> T open(Class<T> screen) {
		// setup() takes the activity through create, start and resume, so its views exist before
		// the test reads them.
		return Robolectric.buildActivity(screen).setup().get();
	}

	static String click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		// getNextStartedActivity consumes the intent, so each click in a row of clicks sees only
		// the screen it started.
		Intent next = shadowOf(screen).getNextStartedActivity();
		// Null when nothing started; an explicit intent gives the short class name, such as
		// ".activity.AboutUsActivity"; an implicit one gives its action.
		return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getShortClassName();
	}

	static void waitToast(String text) throws Exception {
		// Server answers come back asynchronously, so the main looper is idled until the toast
		// matches or the 10000 limit passes.
		idleMainUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	@Test
	public void profileRowShowsNickAndOpensProfile() {
		SettingActivity setting = open(SettingActivity.class);
		assertEquals("小明", ((TextView) setting.findViewById(R.id.setting_nickname_text)).getText().toString());
		assertEquals(".activity.SettingUserInfoActivity", click(setting, R.id.setting_info_layout));
	}

	@Test
	public void shareOffersTheMatchingApps() {
		// Registers one QQ handler for plain-text ACTION_SEND, so the share row has a matching app
		// to offer.
		ResolveInfo qq = new ResolveInfo();
		qq.activityInfo = new ActivityInfo();
		qq.activityInfo.packageName = "com.tencent.mobileqq";
		qq.activityInfo.name = "ShareActivity";
		shadowOf(EhuaApplication.getInstance().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), qq);
		SettingActivity setting = open(SettingActivity.class);
		setting.findViewById(R.id.setting_sync_layout).performClick();
		Intent chooser = shadowOf(setting).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the send intent, which the screen has narrowed to QQ's package.
		assertEquals("com.tencent.mobileqq", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
	}

	@Test
	public void clearCacheAndVersionToasts() {
		SettingActivity setting = open(SettingActivity.class);
		// The returned screen name is ignored here; only the toast is checked.
		click(setting, R.id.clear_layout);
		assertEquals("已清理缓存", ShadowToast.getTextOfLatestToast());
		click(setting, R.id.checkv_layout);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("版本:"));
	}

	@Test
	public void rowsOpenTheirScreens() {
		SettingActivity setting = open(SettingActivity.class);
		assertEquals(".activity.AboutUsActivity", click(setting, R.id.aboutus_layout));
		assertEquals(".activity.DiyExplainActivity", click(setting, R.id.diy_explain_layout));
		assertEquals(".activity.ContactUsActivity", click(setting, R.id.contact_layout));
		assertEquals(".activity.SuggestActivity", click(setting, R.id.suggest_layout));
	}

	@Test
	public void logoutClearsTokenAndSession() {
		// The controller is kept so that this same activity can be driven to destroy after the
		// logout click.
		ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
		SettingActivity setting = controller.get();
		assertEquals(".activity.LoginActivity", click(setting, R.id.exit_layout));
		assertFalse(SessionUtil.getSession().isLogin());
		assertNull(EhuaApplication.getInstance().getUserToken());
		// Both the in-memory token and the one stored in the database must be gone.
		assertNull(EhuaApplication.getInstance().getDatabaseHelper().findUserToken().getToken());
		// the closed screen leaves the application's activity list
		controller.pause().stop().destroy();
		assertFalse(EhuaApplication.getInstance().getActivityList().contains(setting));
	}

	@Test
	public void aboutShowsTheText() {
		AboutUsActivity about = open(AboutUsActivity.class);
		assertTrue(((TextView) about.findViewById(R.id.diy_desc)).getText().toString().contains("衣画"));
		// The back text finishes the screen instead of starting one.
		click(about, R.id.text_back);
		assertTrue(about.isFinishing());
	}

	@Test
	public void feedbackIsSaved() throws Exception {
		SuggestActivity suggest = open(SuggestActivity.class);
		((EditText) suggest.findViewById(R.id.suggest_txt)).setText("希望多一些款式");
		click(suggest, R.id.activity_suggest_send);
		waitToast("提交成功");
		// The first entry of the stub's "suggestions" list is expected to be the one just sent.
		JSONObject saved = stub.seed.getJSONArray("suggestions").getJSONObject(0);
		assertEquals("希望多一些款式", saved.getString("content"));
		// Compared as a string because the id may be stored as a number.
		assertEquals("1", saved.get("userId").toString());
	}

	@Test
	public void profileEditUpdatesServerAndSession() throws Exception {
		SettingUserInfoActivity info = open(SettingUserInfoActivity.class);
		((EditText) info.findViewById(R.id.user_info_nick)).setText("大明");
		click(info, R.id.user_info_save);
		waitToast("保存成功");
		// The session copy is checked first, then the server's row for user 1.
		assertEquals("大明", SessionUtil.getSession().getUser().getNick());
		assertEquals("大明", stub.find("users", "usin_id", 1).getString("usin_name"));
	}

	@Test
	public void diyHelpAndContactAreStatic() {
		assertTrue(((TextView) open(DiyExplainActivity.class).findViewById(R.id.static_text)).getText().length() > 0);
		ContactUsActivity contact = open(ContactUsActivity.class);
		assertTrue(((TextView) contact.findViewById(R.id.static_text)).getText().toString().contains("客服电话"));
		click(contact, R.id.text_back);
		assertTrue(contact.isFinishing());
	}
}
