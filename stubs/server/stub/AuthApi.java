package stub;

import org.json.JSONObject;

/** Login of the stub backend: users come from seed.json "users" (usin_password = MD5 hex of the password). */
public class AuthApi {

	static void register(final StubServer s) {
		// user/login {phone, password = MD5}: the user with sessionid, or the server's message
		s.route("user/login", req -> {
			JSONObject user = s.user(req.param("phone"), req.param("password"));
			return user == null ? StubServer.fail(500, "手机号或密码错误") : StubServer.ok(s.login(user));
		});
	}
}
