package com.selmero;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.selmero.app.EhuaApplication;
import com.selmero.data.MData;
import com.selmero.model.UserDO;
import com.selmero.model.UserToken;
import com.selmero.okhttp.OkHttpClientUtil;
import com.selmero.session.SessionUtil;
import com.selmero.utils.JsonObjectConvertUtil;
import com.selmero.utils.MD5Util;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stub.StubServer;

/** Test helper: the stub server, waiting on the main looper, logging a seeded user in. */
public final class TestSupport {

	/** The password of every seeded user (seed.json keeps its MD5). */
	public static final String PASSWORD = "123456";

	private static StubServer stub;

	private TestSupport() {
	}

	/**
	 * Starts the stub server once (later calls put it back to its seed), points MData at it and logs nobody in.
	 * Call it in @Before.
	 */
	public static StubServer stub() throws Exception {
		if (stub == null)
			stub = new StubServer();
		else
			stub.reset();
		MData.url = stub.url;
		MData.serverURL = MData.url + "system/Interface";
		SessionUtil.setSession(null);
		return stub;
	}

	/** Runs the main looper's tasks until the condition holds; bounded in real time. */
	public static void idleMainUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
		for (long waited = 0; !condition.getAsBoolean(); waited += 10) {
			if (waited > timeoutMs)
				fail("condition not met within " + timeoutMs + " ms");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/**
	 * Logs the seeded user with this phone in as LoginActivity does: user/login, the user in the session, the token
	 * in oath_token_table and in EhuaApplication (so requests carry the token headers).
	 */
	public static UserDO login(String phone) throws Exception {
		Map<String, String> params = new HashMap<>();
		params.put("phone", phone);
		params.put("password", MD5Util.md5(PASSWORD));
		JSONObject userJson = OkHttpClientUtil.doPostJSON(MData.url + "user/login", params).getJSONObject("data");
		UserDO user = JsonObjectConvertUtil.parserUserJson(userJson);
		SessionUtil.getSession().setUser(user);
		UserToken token = new UserToken(user.getUserId(), userJson.getString("sessionid"));
		EhuaApplication.getInstance().getDatabaseHelper().delUserToken();
		EhuaApplication.getInstance().getDatabaseHelper().insertOathToken(token);
		EhuaApplication.getInstance().setUserToken(token);
		return user;
	}
}
