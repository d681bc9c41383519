/*
 * Tests the main web shell under Robolectric against a stub server. Each test calls the JavaScript
 * bridge object registered as "android" directly, as a page would, then checks the URLs loaded,
 * the activities started, and the toasts, dialogs and logs shown. Asynchronous server work is
 * awaited by idling the main looper until a condition holds, with a 10 second limit. Every test
 * gets a fresh shell from the @Before method, built after the static pay and cart flags are reset.
 * The old shell and the old login screen are covered at the end.
 */
package com.selmero.tshirtdiy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.selmero.TestSupport;
import com.selmero.data.MData;
import com.selmero.tshirtdiy.activity.RegistByPhoneActivity;
import com.selmero.tshirtdiy.activity.SettingActivity;
import com.selmero.tshirtdiy.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stub.StubServer;

/** The two web shells (driven through their JS bridge as the pages would) and the old login. */
@RunWith(RobolectricTestRunner.class)
public class WebShellJobsTest {

	private StubServer stub;
	private ActivityController<MainActivity> controller;
	private MainActivity shell;
	private MainActivity.JSInterface js;

	@Before
	public void startShell() throws Exception {
		stub = TestSupport.stub();
		// These statics belong to the class, not the activity, so building a new shell does not
		// clear what an earlier test's payment or cart flow left in them.
		MainActivity.wx_ispay = MainActivity.wx_payfinish = false;
		MainActivity.action = null;
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		shell = controller.get();
		// The cast assumes the shell registered a MainActivity.JSInterface under the name
		// "android", which is the name pages use.
		js = (MainActivity.JSInterface) shadowOf(webView()).getJavascriptInterface("android");
	}

	private WebView webView() {
		return (WebView) shell.findViewById(R.id.webView);
	}

	private String loaded() {
		return shadowOf(webView()).getLastLoadedUrl();
	}

	/**
	 * Both the down and the up event are sent, so the shell reacts whichever of the two its back
	 * handling listens for.
	 */
	private static void back(android.app.Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private static void confirm(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Work the dialog's click listener posts runs only when the main looper is idled, so
		// assertions made before this would see the old state.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void shellShowsTheShopAndBackTwiceExitsOnANavPage() {
		// The shell opens on the shop's root page, which is a nav page, so back gives the
		// two-press exit instead of stepping back through history.
		assertEquals(MData.url + "m/", loaded());
		back(shell);
		assertEquals("再点击退出", ShadowToast.getTextOfLatestToast());
		assertFalse(shell.isFinishing());
		back(shell);
		assertTrue(shell.isFinishing());
	}

	@Test
	public void pagesOfOtherSitesOpenInTheBrowserAndOtherKeysGoOn() {
		android.app.Activity old = Robolectric.buildActivity(MainActivity_old.class).setup().get();
		for (android.app.Activity a : new android.app.Activity[] { shell, old }) {
			WebView web = (WebView) a.findViewById(R.id.webView);
			WebViewClient client = shadowOf(web).getWebViewClient();
			// False means a page under MData.url stays in the WebView; true means the URL was
			// handed off, and the next started activity is a VIEW intent for it.
			assertFalse(client.shouldOverrideUrlLoading(web, MData.url + "m/cart.aspx"));
			assertTrue(client.shouldOverrideUrlLoading(web, "https://other.example/page"));
			Intent browser = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertEquals("https://other.example/page", browser.getDataString());
			// Returning false leaves keys other than back to the default handling.
			assertFalse(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		}
	}

	@Test
	public void gotoDiyAndGotoSetting() {
		// gotoDIY stores its argument as MData.userid before it starts DIYActivity.
		js.gotoDIY("7");
		assertEquals("7", MData.userid);
		assertEquals(DIYActivity.class.getName(), shadowOf(shell).getNextStartedActivity().getComponent().getClassName());
		js.gotoSetting();
		assertEquals(SettingActivity.class.getName(), shadowOf(shell).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void clearCacheAfterConfirm() throws Exception {
		// The file's removal proves that clearCache empties the cache directory, but only once the
		// dialog is confirmed.
		File cached = new File(shell.getCacheDir(), "page.html");
		assertTrue(cached.createNewFile());
		js.clearCache();
		confirm(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(cached.exists());
	}

	@Test
	public void checkVersionOffersTheNewerVersion() throws Exception {
		js.checkVersion();
		// The version check asks the stub server, so the dialog appears only after the reply; its
		// title is the newer version name, and confirming opens that APK's URL on the stub.
		TestSupport.idleMainUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("1.1", shadowOf(dialog).getTitle().toString());
		confirm(dialog);
		Intent view = shadowOf(shell).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(stub.url + "files/tshirtdiy-1.1.apk", view.getDataString());
	}

	@Test
	public void weixinPayOfABillThenTheOrderPage() throws Exception {
		// The stub must hold an order with this code before pay can find the bill; wx_ispay turns
		// true once the WeChat request is made.
		stub.list("orders").put(new JSONObject().put("order_id", "9").put("order_orderCode", "201612189")
				.put("order_state", 1));
		js.pay("201612189");
		TestSupport.idleMainUntil(() -> MainActivity.wx_ispay, 10000);
		// An entry activity given type "pay" and error code 0 acts as WeChat reporting a
		// successful payment.
		Robolectric.buildActivity(WXPayEntryActivity.class, new Intent()
				.putExtra(WXAPIFactory.EXTRA_TYPE, "pay").putExtra(WXAPIFactory.EXTRA_ERR_CODE, 0)).setup();
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		// The order page is loaded on resume, after the payment has finished, so a pause and
		// resume is needed to trigger it.
		controller.pause().resume();
		assertEquals(MData.url + "m/umyorder.aspx", loaded());
	}

	@Test
	public void weixinPayOfAnUnknownBillShowsTheServerMessage() throws Exception {
		((EditText) shell.findViewById(R.id.edt)).setText("404");
		shell.findViewById(R.id.btn).performClick();
		TestSupport.idleMainUntil(() -> "订单不存在".equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertFalse(MainActivity.wx_ispay);
		// Clearing the toast stops the second wait from passing on the first toast.
		ShadowToast.reset();
		js.pay("404");
		TestSupport.idleMainUntil(() -> "订单不存在".equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertFalse(MainActivity.wx_ispay);
	}

	@Test
	public void aliPayTestPaymentAnswersUnpaid() throws Exception {
		js.aPay();
		TestSupport.idleMainUntil(() -> !ShadowLog.getLogsForTag("pay").isEmpty(), 10000);
		// The Alipay test payment's result is logged under tag "pay", and the first entry is
		// compared exactly.
		assertEquals("6001;false", ShadowLog.getLogsForTag("pay").get(0).msg);
	}

	@Test
	public void backFromBuyOpensTheCart() {
		// On resume the shell reads the "shopcar" action, loads the cart, and clears the action so
		// a later resume does not reload it.
		MainActivity.action = "shopcar";
		controller.pause().resume();
		assertEquals(MData.url + "m/cart.aspx", loaded());
		assertNull(MainActivity.action);
	}

	@Test
	public void oldShellLogsOutOfTheWebAndCarriesTheUserToTheCart() {
		ActivityController<MainActivity_old> old = Robolectric.buildActivity(MainActivity_old.class).setup();
		WebView web = (WebView) old.get().findViewById(R.id.webView);
		assertEquals(MData.url + "m/", shadowOf(web).getLastLoadedUrl());
		// With a user id set, the old shell's resume writes it into the site cookie, and the
		// bridge's exit removes that cookie.
		MData.userid = "1";
		MainActivity_old.action = "shopcar";
		old.pause().resume();
		assertEquals(MData.url + "m/cart.aspx", shadowOf(web).getLastLoadedUrl());
		assertEquals("mycookie=userID=1", CookieManager.getInstance().getCookie(MData.url));
		((MainActivity_old.JSInterface) shadowOf(web).getJavascriptInterface("android")).exit();
		assertNull(CookieManager.getInstance().getCookie(MData.url));
	}

	@Test
	public void oldLoginSetsTheUserOrRefuses() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText phone = (EditText) login.findViewById(R.id.edt_phone);
		((EditText) login.findViewById(R.id.edt_pwd1)).setText(TestSupport.PASSWORD);
		// A seven-digit number is refused on the screen before any request; the eleven-digit one
		// logs in, finishes the screen and sets MData.userid from the server's answer.
		phone.setText("1380000");
		login.findViewById(R.id.btn_sure).performClick();
		assertEquals("手机号码不正确", ShadowToast.getTextOfLatestToast());
		phone.setText("13800000002");
		login.findViewById(R.id.btn_sure).performClick();
		TestSupport.idleMainUntil(login::isFinishing, 10000);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals("2", MData.userid);
		login.findViewById(R.id.btn_right).performClick();
		assertEquals(RegistByPhoneActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}
}
