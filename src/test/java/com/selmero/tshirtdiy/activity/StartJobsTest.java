/*
 * Covers application start and the tab host. The tests restore a saved token on create, check the
 * launch toast for the network type, switch tabs from the bottom bar or a "to" extra, and exercise
 * the back-twice rule in IndexActivity and BaseActivity. Each test starts with a stub server.
 * host() builds MainActivity through setup with a given intent. content() reads the current tab's
 * intent from Robolectric's shadows, because the tab's activity is never really started.
 */
package com.selmero.tshirtdiy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;

import com.selmero.TestSupport;
import com.selmero.app.EhuaApplication;
import com.selmero.model.UserToken;
import com.selmero.session.SessionUtil;
import com.selmero.tshirtdiy.DIYActivity;
import com.selmero.tshirtdiy.R;
import com.selmero.widget.buttonmenu.CustomButtonMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The application start, the tab host and its bottom bar, back twice to exit. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

	@Before
	public void startStub() throws Exception {
		// The returned server is not needed here; starting it is enough.
		TestSupport.stub();
	}

	/** What the current tab shows (Robolectric's TabHost keeps the tab's intent instead of starting it). */
	private static Intent content(MainActivity host) {
		// Two shadows: the TabHost's gives the current TabSpec, and that spec's shadow gives its
		// content intent.
		return shadowOf(shadowOf(host.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
	}

	private static MainActivity host(Intent intent) {
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	@Test
	public void startRestoresTheSavedTokenButNotTheSessionUser() throws Exception {
		EhuaApplication app = EhuaApplication.getInstance();
		app.getDatabaseHelper().insertOathToken(new UserToken("2", "saved-token"));
		// The session is cleared before create, so the check below shows that create restores only
		// the token, not a logged-in user.
		SessionUtil.setSession(null);
		app.onCreate();
		assertEquals("saved-token", EhuaApplication.getInstance().getUserToken().getToken());
		assertFalse(SessionUtil.getSession().isLogin());
	}

	@Test
	public void launchToastTellsTheNetworkType() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected wifi network makes the first launch toast name wifi; the null network below
		// gives the no-network toast.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		host(new Intent());
		assertEquals("连接网络wifi", ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(null);
		host(new Intent());
		assertEquals("没有连接到网络", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bottomBarSwitchesTabs() {
		MainActivity host = host(new Intent());
		assertEquals("indexActivity", host.getTabHost().getCurrentTabTag());
		// Built only to look up the clickable view ids of the bottom bar's items.
		CustomButtonMenu vm = new CustomButtonMenu();
		host.findViewById(vm.market.getClickableResId()).performClick();
		assertEquals("marketActivity", host.getTabHost().getCurrentTabTag());
		host.findViewById(vm.community.getClickableResId()).performClick();
		assertEquals("communityActivity", host.getTabHost().getCurrentTabTag());
		assertEquals(QuanziIndexActivity.class.getName(), content(host).getComponent().getClassName());
		// Switching tabs also writes the tab's string id into the host's "to" extra.
		assertEquals(R.string.activity_name_of_comminity, host.getIntent().getIntExtra("to", 0));
	}

	@Test
	public void toExtraOpensThatTab() {
		// "to" carries a string resource id naming the tab to open first.
		MainActivity host = host(new Intent().putExtra("to", R.string.activity_name_of_my));
		assertEquals("myActivity", host.getTabHost().getCurrentTabTag());
	}

	@Test
	public void backTwiceExitsTheApp() {
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		// A second, separate screen shows that the exit finishes more than the screen that got the
		// key.
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		index.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// One press only warns; nothing is finished yet.
		assertFalse(my.isFinishing());
		index.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(index.isFinishing());
		assertTrue(my.isFinishing());
	}

	@Test
	public void diyTabTakesTheUserIntoTheDesigner() {
		MainActivity host = host(new Intent());
		host.findViewById(new CustomButtonMenu().diy.getClickableResId()).performClick();
		Intent diyTab = content(host);
		assertEquals(DiyProxyActivity.class.getName(), diyTab.getComponent().getClassName());
		// The proxy is built from the tab's own intent and passes the user on to DIYActivity.
		DiyProxyActivity proxy = Robolectric.buildActivity(DiyProxyActivity.class, diyTab).setup().get();
		assertEquals(DIYActivity.class.getName(), shadowOf(proxy).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void baseActivityBackTwiceGoesToTheTabHost() {
		BaseActivity base = Robolectric.buildActivity(BaseActivity.class).setup().get();
		base.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(base.isFinishing());
		base.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent started = shadowOf(base).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		// The second press goes back to the tab host with exit "logout" and finishes this screen.
		assertEquals("logout", started.getStringExtra("exit"));
		assertTrue(base.isFinishing());
	}
}
