/*
 * Tests the account screens against the stub server: the login links, WeChat login through
 * WXEntryActivity, phone binding, two-step registration and password reset. Later steps are built
 * directly with an intent that carries the phone under "regPhone", skipping the step before them.
 * Texted codes are read back from the stub's "sms_codes" records instead of a real message. The
 * open, click and waitToast helpers are shared with SettingJobsTest, and click returns the short
 * class name of the activity the tap started.
 */
package com.selmero.tshirtdiy.activity;

import static com.selmero.tshirtdiy.activity.SettingJobsTest.click;
import static com.selmero.tshirtdiy.activity.SettingJobsTest.open;
import static com.selmero.tshirtdiy.activity.SettingJobsTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.selmero.TestSupport;
import com.selmero.app.EhuaApplication;
import com.selmero.session.SessionUtil;
import com.selmero.tshirtdiy.R;
import com.selmero.tshirtdiy.wxapi.WXEntryActivity;
import com.selmero.utils.MD5Util;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/** Login links, WeChat login, phone binding, registration and password reset. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	private StubServer stub;

	@Before
	public void setUp() throws Exception {
		stub = TestSupport.stub();
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/**
	 * The key is passed in because each screen reads the phone from its own intent extra, here
	 * always "regPhone".
	 */
	private <T extends Activity> T withPhone(Class<T> screen, String key, String phone) {
		return Robolectric.buildActivity(screen, new Intent().putExtra(key, phone)).setup().get();
	}

	/** Taps "send code" and answers the code the server texted to the phone. */
	private String sendCode(Activity screen, String phone) throws Exception {
		// The button text changes to the countdown only after the send request succeeds, so the
		// code is in the stub by then. For a phone with no stored code, find answers null and
		// getString throws.
		TextView send = (TextView) screen.findViewById(R.id.send_phone_code_button);
		send.performClick();
		TestSupport.idleMainUntil(() -> send.getText().toString().contains("秒后可重新发送"), 10000);
		return stub.find("sms_codes", "phone", phone).getString("code");
	}

	/**
	 * An intent with type "auth" and an auth code acts as WeChat returning from an authorization;
	 * the stub decides which user, if any, the code belongs to.
	 */
	private WXEntryActivity weChatDelivers(String authCode) {
		return Robolectric.buildActivity(WXEntryActivity.class, new Intent()
				.putExtra(WXAPIFactory.EXTRA_TYPE, "auth").putExtra(WXAPIFactory.EXTRA_AUTH_CODE, authCode)).setup().get();
	}

	@Test
	public void loginLinksOpenResetAndRegistration() {
		LoginActivity login = open(LoginActivity.class);
		assertEquals(".activity.ForgetPasswordActivity", click(login, R.id.forget_password));
		assertEquals(".activity.RegistByPhoneActivity", click(login, R.id.regist_new_account));
	}

	@Test
	public void weChatLoginNeedsTheWeChatApp() {
		// No WeChat app exists in the test environment, so the tap stops at the install prompt
		// toast.
		click(open(LoginActivity.class), R.id.login_weixin);
		assertEquals("请安装微信客户端", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void knownWeChatUserIsLoggedIn() throws Exception {
		// The stub maps this code to user 1, so login completes without binding, stores the token
		// in the database and finishes the entry screen.
		WXEntryActivity entry = weChatDelivers("wx_code_xiaoming");
		TestSupport.idleMainUntil(() -> SessionUtil.getSession().isLogin(), 10000);
		assertEquals("小明", SessionUtil.getSession().getUser().getNick());
		assertEquals("1", EhuaApplication.getInstance().getDatabaseHelper().findUserToken().getUserId());
		assertTrue(entry.isFinishing());
	}

	@Test
	public void newWeChatUserBindsPhoneAndIsLoggedIn() throws Exception {
		// An unknown code yields an openId with no account, so the entry screen starts the phone
		// binding screen and passes the openId on.
		WXEntryActivity entry = weChatDelivers("wx_code_newcomer");
		TestSupport.idleMainUntil(() -> shadowOf(entry).peekNextStartedActivity() != null, 10000);
		Intent bind = shadowOf(entry).getNextStartedActivity();
		assertEquals("wx_openid_newcomer", bind.getStringExtra("openId"));
		// The bind screen is built from the very intent the entry screen started, so it receives
		// the openId as the app would deliver it.
		BindPhoneActivity screen = Robolectric.buildActivity(BindPhoneActivity.class, bind).setup().get();
		type(screen, R.id.bind_phone_EditText_phone, "13900000009");
		type(screen, R.id.a_regist_by_phone_add_info_EditText_captcha, sendCode(screen, "13900000009"));
		click(screen, R.id.a_regist_by_phone_add_info_Button_confirm);
		waitToast("绑定成功");
		assertEquals("微信新朋友", SessionUtil.getSession().getUser().getNick());
		assertEquals(SessionUtil.getSession().getUser().getUserId(), EhuaApplication.getInstance().getUserToken().getUserId());
		assertTrue(screen.isFinishing());
	}

	/**
	 * The registration and reset first steps share these view ids, so one helper drives both and
	 * returns the intent the next step would be started with.
	 */
	private Intent phoneStep(Class<? extends Activity> screen) {
		Activity step = open(screen);
		type(step, R.id.regist_by_phone_edittext_phone, "13900000001");
		step.findViewById(R.id.regist_by_phone_next).performClick();
		return shadowOf(step).getNextStartedActivity();
	}

	@Test
	public void registrationStepOneHandsThePhoneOn() {
		Intent next = phoneStep(RegistByPhoneActivity.class);
		assertEquals(".activity.RegistByPhoneAddInfoActivity", next.getComponent().getShortClassName());
		assertEquals("13900000001", next.getStringExtra("regPhone"));
	}

	@Test
	public void sendCodeStartsTheCountdown() throws Exception {
		RegistByPhoneAddInfoActivity screen = withPhone(RegistByPhoneAddInfoActivity.class, "regPhone", "13900000001");
		assertEquals(6, sendCode(screen, "13900000001").length());
		assertFalse(screen.findViewById(R.id.send_phone_code_button).isClickable());
	}

	@Test
	public void registeredUserLogsInWithTheSamePassword() throws Exception {
		RegistByPhoneAddInfoActivity screen = withPhone(RegistByPhoneAddInfoActivity.class, "regPhone", "13900000001");
		// A wrong code is sent first, so the server's refusal is seen before the real code is
		// fetched.
		type(screen, R.id.a_regist_by_phone_add_info_EditText_captcha, "000000");
		// The trailing space is deliberate: the login below types the identical string, so
		// registration and login must treat it the same way.
		type(screen, R.id.a_regist_by_phone_add_info_EditText_pw, "secret1 ");
		type(screen, R.id.a_regist_by_phone_add_info_EditText_confirm_pw, "secret1 ");
		type(screen, R.id.a_regist_by_phone_add_info_EditText_nick, "新人");
		click(screen, R.id.a_regist_by_phone_add_info_Button_confirm);
		waitToast("验证码错误,500");
		type(screen, R.id.a_regist_by_phone_add_info_EditText_captcha, sendCode(screen, "13900000001"));
		screen.findViewById(R.id.a_regist_by_phone_add_info_Button_confirm).performClick();
		waitToast("注册成功,请登录");
		assertEquals(".activity.LoginActivity", shadowOf(screen).getNextStartedActivity().getComponent().getShortClassName());
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.login_edittext_phone, "13900000001");
		type(login, R.id.login_edittext_password, "secret1 ");
		click(login, R.id.login_confirm);
		TestSupport.idleMainUntil(() -> SessionUtil.getSession().isLogin(), 10000);
		assertEquals("新人", SessionUtil.getSession().getUser().getNick());
	}

	@Test
	public void resetStepOneHandsThePhoneOn() {
		Intent next = phoneStep(ForgetPasswordActivity.class);
		assertEquals(".activity.UpdatePwdByPhoneActivity", next.getComponent().getShortClassName());
		assertEquals("13900000001", next.getStringExtra("regPhone"));
	}

	@Test
	public void resetPasswordWithTheTextedCode() throws Exception {
		UpdatePwdByPhoneActivity screen = withPhone(UpdatePwdByPhoneActivity.class, "regPhone", "13800000002");
		type(screen, R.id.a_regist_by_phone_add_info_EditText_captcha, sendCode(screen, "13800000002"));
		type(screen, R.id.a_regist_by_phone_add_info_EditText_pw, "newpass");
		type(screen, R.id.a_regist_by_phone_add_info_EditText_confirm_pw, "newpass");
		click(screen, R.id.a_regist_by_phone_add_info_Button_confirm);
		waitToast("密码已修改,请登录");
		assertEquals(".activity.LoginActivity", shadowOf(screen).getNextStartedActivity().getComponent().getShortClassName());
		// The stub holds only the MD5 of the password, so the reset is checked by comparing hashes
		// for user 2, the owner of this phone.
		assertEquals(MD5Util.md5("newpass"), stub.find("users", "usin_id", 2).getString("usin_password"));
	}

	@Test
	public void resetCodeOnlyForARegisteredPhone() throws Exception {
		UpdatePwdByPhoneActivity screen = withPhone(UpdatePwdByPhoneActivity.class, "regPhone", "13900000001");
		// sendCode is not used here because it waits for a countdown, which never starts for an
		// unregistered phone; no code record may be created.
		screen.findViewById(R.id.send_phone_code_button).performClick();
		waitToast("该手机号未注册");
		assertNull(stub.find("sms_codes", "phone", "13900000001"));
	}
}
