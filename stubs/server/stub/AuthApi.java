package stub;

import org.json.JSONObject;

/** Login of the stub backend: users come from seed.json "users" (usin_password = MD5 hex of the password). */
public class AuthApi {

	static void register(final StubServer s) {
		// user/login {phone, password = MD5}: the user with sessionid, or the server's message
		s.route("user/login", req -> {
			JSONObject user = s.find("users", "usin_phone", req.param("phone"));
			if (user == null || !user.getString("usin_password").equalsIgnoreCase(String.valueOf(req.param("password"))))
				return StubServer.fail(500, "手机号或密码错误");
			return StubServer.ok(StubServer.publicUser(user).put("sessionid", s.newToken(user)));
		});
	}
}
