/*
 * Drives the login screen in Robolectric against the stub server, which is started before each
 * test. The shared helper builds the screen, types a phone and a password, and presses confirm
 * without waiting for a reply. The success case checks that the screen finishes with RESULT_OK,
 * that the session and the application token are filled, and that the token is the one row of
 * oath_token_table. The other two cases check that nothing is stored and that the screen either
 * stays open or never sends a request.
 */
package com.selmero.tshirtdiy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.widget.EditText;

import com.selmero.TestSupport;
import com.selmero.app.EhuaApplication;
import com.selmero.model.UserToken;
import com.selmero.session.SessionUtil;
import com.selmero.tshirtdiy.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Phone + password login through LoginActivity against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

	/**
	 * Starts the stub before every test; the StubServer it returns is not kept, since these tests
	 * change none of its records.
	 */
	@Before
	public void startStub() throws Exception {
		TestSupport.stub();
	}

	/**
	 * setup() runs the screen to resumed, so its views exist. No reply is awaited here, so each
	 * caller idles the main looper itself.
	 */
	private LoginActivity login(String phone, String password) {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.login_edittext_phone)).setText(phone);
		((EditText) activity.findViewById(R.id.login_edittext_password)).setText(password);
		activity.findViewById(R.id.login_confirm).performClick();
		return activity;
	}

	@Test
	public void registeredPhoneAndPasswordLogIn() throws Exception {
		// The phone number padded with spaces still logs in, so the screen accepts the registered
		// number with spaces around it.
		LoginActivity activity = login(" 13800000001 ", TestSupport.PASSWORD);
		// A successful login finishes the screen, so isFinishing is the condition that ends the
		// idling.
		TestSupport.idleMainUntil(activity::isFinishing, 10000);

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("小明", SessionUtil.getSession().getUser().getNick());
		UserToken token = EhuaApplication.getInstance().getUserToken();
		assertEquals("1", token.getUserId());
		// try-with-resources closes the cursor even when an assertion inside fails.
		try (Cursor rows = EhuaApplication.getInstance().getDatabaseHelper().getReadableDatabase()
				.rawQuery("select user_id, token from oath_token_table", null)) {
			// Exactly one stored row, and its user id and token must match the token held in
			// memory by the application.
			assertEquals(1, rows.getCount());
			rows.moveToFirst();
			assertEquals("1", rows.getString(0));
			assertEquals(token.getToken(), rows.getString(1));
		}
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		LoginActivity activity = login("13800000001", "654321");
		// Waits until the latest toast carries the server's error text; waiting on the toast
		// rather than a fixed delay lets the request finish first.
		TestSupport.idleMainUntil(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()), 10000);

		assertFalse(activity.isFinishing());
		assertNull(SessionUtil.getSession().getUser());
		assertNull(EhuaApplication.getInstance().getUserToken());
	}

	@Test
	public void emptyFieldIsRefusedBeforeAnyRequest() throws Exception {
		// The empty-phone check answers at once on the click, so the toast is read without any
		// idling.
		LoginActivity activity = login("", TestSupport.PASSWORD);
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		((EditText) activity.findViewById(R.id.login_edittext_phone)).setText("13800000001");
		((EditText) activity.findViewById(R.id.login_edittext_password)).setText("");
		activity.findViewById(R.id.login_confirm).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

		// No dialog at all means the login request, which would show a loading dialog, never began
		// for either empty field.
		assertNull("no login request (its loading dialog) started", ShadowDialog.getLatestDialog());
	}
}
