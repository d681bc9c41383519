/*
 * Checks OkHttpClientUtil against the stub server, whose extra test/whoami route answers with the
 * user it took the caller for and the q parameter it received. The doPostJSON and doPost calls
 * return synchronously. volleyPost answers later through a Listener whose doResponse sets a flag,
 * and TestSupport.idleMainUntil runs the main looper until that flag is set. TestSupport.stub in
 * @Before puts the stub back to its seed and clears the session, so each test starts with nobody
 * logged in and only the seed routes plus whoami.
 */
package com.selmero.okhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.selmero.TestSupport;
import com.selmero.data.AsyncHttpServer;
import com.selmero.data.HttpBean;
import com.selmero.data.DesVolleyResponseListener;
import com.selmero.data.MData;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import stub.StubServer;

/** The rules every call rests on: the DES reply of volleyPost, the token headers, the error path. */
@RunWith(RobolectricTestRunner.class)
public class OkHttpClientUtilTest {

	/**
	 * Only records that doResponse ran; the tests then read the decoded reply, or its absence,
	 * through getDesJsonMessage.
	 */
	private static class Listener extends DesVolleyResponseListener {
		boolean answered;

		@Override
		public void doResponse() {
			// This flag is what each test waits on; reading getDesJsonMessage before it is set
			// would see no reply yet.
			answered = true;
		}
	}

	@Before
	public void startStub() throws Exception {
		StubServer stub = TestSupport.stub();
		// who the stub takes the caller for, and what was sent
		stub.route("test/whoami", req -> {
			// The user is "" when the stub saw no logged-in caller (req.user null), which is what
			// the first, pre-login call expects.
			JSONObject who = new JSONObject().put("user", req.user == null ? "" : req.user.getString("usin_name"))
					.put("q", String.valueOf(req.param("q")));
			// Only reply=des gets the DES-wrapped answer; the third test leaves it out so
			// volleyPost receives a plain reply it cannot read.
			return "des".equals(req.param("reply")) ? StubServer.desOk(who) : StubServer.ok(who);
		});
	}

	@Test
	public void volleyPostDecryptsTheDesReplyAndBothPathsSendTheToken() throws Exception {
		Map<String, String> params = new HashMap<>();
		// Chinese text and a space make sure the parameter comes back unchanged through the form
		// encoding and the DES round trip.
		params.put("q", "白色 T恤");
		assertEquals("", OkHttpClientUtil.doPostJSON(MData.url + "test/whoami", params).getJSONObject("data")
				.getString("user"));

		// From here the session user and the token are set, so the stub recognises the caller on
		// both the doPost and volleyPost paths.
		TestSupport.login("13800000002");
		assertEquals("小红", OkHttpClientUtil.doPost(MData.url + "test/whoami", params).getJSONObject("data")
				.getString("user"));
		params.put("reply", "des");
		Listener listener = new Listener();
		OkHttpClientUtil.volleyPost(MData.url + "test/whoami", params, listener);
		// volleyPost returns at once; the answer arrives only while the main looper is run, for at
		// most 10 seconds.
		TestSupport.idleMainUntil(() -> listener.answered, 10000);

		JSONObject data = listener.getDesJsonMessage().getJSONObject("data");
		assertEquals("小红", data.getString("user"));
		assertEquals("白色 T恤", data.getString("q"));
	}

	@Test
	public void aFailedRequestReportsNoReply() throws Exception {
		Listener listener = new Listener();
		OkHttpClientUtil.volleyPost(MData.url + "no/such/path", listener);
		TestSupport.idleMainUntil(() -> listener.answered, 10000);
		// A failed request still calls doResponse, with no message at all.
		assertNull(listener.getDesJsonMessage());

		try {
			// The synchronous path instead throws IOException on the missing route.
			OkHttpClientUtil.doPostJSON(MData.url + "no/such/path");
			fail("an HTTP error must throw, so the caller reports 网络错误");
		} catch (IOException expected) {
		}
	}

	@Test
	public void anUnreadableReplyReachesTheCallerAsAFailure() throws Exception {
		// a reply without the DES message
		Listener plain = new Listener();
		OkHttpClientUtil.volleyPost(MData.url + "test/whoami", new HashMap<String, String>(), plain);
		TestSupport.idleMainUntil(() -> plain.answered, 10000);
		// A reply without the DES message reaches doResponse as a JSON object with code -200
		// rather than as nothing.
		assertEquals(-200, plain.getDesJsonMessage().getInt("code"));
		// the old API's client: a reply that is no JSON (here a picture) is a failure
		HttpBean picture = AsyncHttpServer.getInstance().getData(MData.url + "img/FFFFFF.png");
		assertFalse(picture.isHttpSuccess());
		assertEquals("数据解析异常!", picture.getMessage());
	}
}
