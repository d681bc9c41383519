package stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Random;

/**
 * Paths of the stub backend for the account area's screens. State (seed keys): "sms_codes" {phone, code} (the codes
 * the server texts, generated here); "wx_accounts" {code, openid, nickname, headimgurl, sex} (WeChat's side of the
 * auth-code exchange) and "wx_bindings" {openid, userId}; "suggestions"; "gains" {sellerId, ...} (sales of a user's
 * designs) less "withdrawals"; "item_traces" {userId, itemId} (products a user viewed). Shared: "users" (AuthApi's),
 * "follows" (ShopApi's foucs/add), "friends"/"friend_applies" (CircleApi's friend/add), "posts" (CircleApi's),
 * "products" (ShopApi's).
 */
public class UserApi {

	private static final Random RANDOM = new Random();

	static void register(final StubServer s) {
		// ---- account ----
		s.route("user/getPhoneCode", req -> sendCode(s, req.param("phone")));
		s.route("user/getCodeByForget", req -> s.find("users", "usin_phone", req.param("phone")) == null
				? StubServer.fail(500, "该手机号未注册") : sendCode(s, req.param("phone")));
		s.route("user/register", req -> {
			if (!codeOk(s, req))
				return StubServer.fail(500, "验证码错误");
			if (s.find("users", "usin_phone", req.param("phone")) != null)
				return StubServer.fail(500, "该手机号已注册");
			JSONObject user = newUser(s, req.param("phone"), req.param("nick"), s.imageUrl("7f7f7f"), 0);
			user.put("usin_password", req.param("password"));
			return StubServer.ok(null);
		});
		s.route("user/forgetpwd", req -> {
			JSONObject user = s.find("users", "usin_phone", req.param("phone"));
			if (user == null)
				return StubServer.fail(500, "该手机号未注册");
			if (!codeOk(s, req))
				return StubServer.fail(500, "验证码错误");
			user.put("usin_password", req.param("newpwd"));
			return StubServer.ok(null);
		});
		// the auth code WeChat hands the app is exchanged for the WeChat account it belongs to
		s.route("user/weixinLogin", req -> {
			JSONObject account = s.find("wx_accounts", "code", req.param("code"));
			if (account == null)
				return StubServer.fail(500, "微信授权失败");
			JSONObject binding = s.find("wx_bindings", "openid", account.getString("openid"));
			JSONObject user = binding == null ? null : s.find("users", "usin_id", binding.get("userId"));
			if (user != null)
				return StubServer.ok(s.login(user).put("loginFlag", 1));
			return StubServer.ok(new JSONObject().put("loginFlag", 0).put("openid", account.getString("openid"))
					.put("nickname", account.getString("nickname")).put("headimgurl", account.getString("headimgurl"))
					.put("sex", account.get("sex").toString()));
		});
		// a new WeChat user binds a phone (a known phone gets the WeChat account, a new one becomes a user)
		s.route("user/bindPhone", req -> {
			if (!codeOk(s, req))
				return StubServer.fail(500, "验证码错误");
			JSONObject user = s.find("users", "usin_phone", req.param("phone"));
			if (user == null)
				user = newUser(s, req.param("phone"), req.param("nickname"), req.param("headimgurl"),
						req.intParam("sex", 0));
			s.list("wx_bindings").put(new JSONObject().put("openid", req.param("openId")).put("userId", user.get("usin_id")));
			return StubServer.ok(s.login(user));
		});
		s.route("user/updateUserInfo", StubServer.loggedIn(req -> {
			req.user.put("usin_name", req.param("nick")).put("usin_sex", req.intParam("sex", 0))
					.put("usin_abstract", req.param("usinAbstract"));
			return StubServer.ok(StubServer.publicUser(req.user));
		}));
		s.route("suggest/save", req -> {
			s.list("suggestions").put(new JSONObject().put("id", s.newId()).put("content", req.param("content"))
					.put("userId", req.user == null ? JSONObject.NULL : req.user.get("usin_id")).put("time", StubServer.now()));
			return StubServer.ok(null);
		});

		// ---- user centre (the user is the one of the token) ----
		s.route("usercenter/getFocus", StubServer.loggedIn(req -> StubServer.ok(new JSONObject()
				.put("focusCount", String.valueOf(followed(s, req.userId()).length()))
				.put("fansCount", String.valueOf(fans(s, req.userId()).length()))
				.put("dycount", String.valueOf(s.findAll("posts", "userid", req.userId()).length())))));
		s.route("usercenter/listFocus",
				StubServer.loggedInDes(req -> pageOf(req, withCounts(s, followed(s, req.userId())))));
		s.route("usercenter/listFans", StubServer.loggedInDes(req -> pageOf(req, withCounts(s, fans(s, req.userId())))));
		// the user's posts, newest first, as content/list shows them (isZan of the user)
		s.route("usercenter/getUserContent", StubServer.loggedInDes(req -> {
			JSONArray mine = s.findAll("posts", "userid", req.userId()), posts = new JSONArray();
			for (int i = mine.length() - 1; i >= 0; i--) {
				JSONObject shown = new JSONObject(mine.getJSONObject(i).toString());
				JSONArray zanUsers = (JSONArray) shown.remove("zanUsers");
				String isZan = "0";
				for (int j = 0; zanUsers != null && j < zanUsers.length(); j++)
					if (zanUsers.get(j).toString().equals(req.userId()))
						isZan = "1";
				posts.put(shown.put("isZan", isZan));
			}
			return pageOf(req, posts);
		}));
		// every product the user designed, shown or not, as the product lists show them
		s.route("usercenter/getProducts", StubServer.loggedInDes(req -> {
			JSONArray products = new JSONArray();
			for (JSONObject p : StubServer.rows(s.findAll("products", "user_id", req.userId())))
				products.put(ShopApi.item(s, p, req));
			return StubServer.desOk(new JSONObject().put("list", StubServer.page(products, req.intParam("page", 1), 20)));
		}));
		s.route("usercenter/listGains",
				StubServer.loggedInDes(req -> pageOf(req, s.findAll("gains", "sellerId", req.userId()))));
		s.route("usercenter/getInCome", StubServer.loggedInDes(req -> StubServer.desOk(new JSONObject()
				.put("money", String.format(java.util.Locale.US, "%.2f", balance(s, req.userId()))))));
		s.route("usercenter/applyGetMoney", StubServer.loggedIn(req -> {
			double money = balance(s, req.userId());
			if (money <= 0)
				return StubServer.fail(500, "没有可提现的收益");
			s.list("withdrawals").put(new JSONObject().put("id", s.newId()).put("userId", req.userId())
					.put("amount", money).put("time", StubServer.now()));
			return StubServer.ok(null);
		}));
		s.route("openApi/user/friend/list", StubServer.loggedInDes(
				req -> pageOf(req, withCounts(s, usersOf(s, "friends", "userId", req.userId(), "friendId")))));

		// ---- signed open API ----
		s.route("openApi/useritems/query", req -> {
			if (!StubServer.signOk(req, "YOUR_SECRET_KEY", "serverKey", "timestamp", "extrasJsonParams"))
				return StubServer.fail(403, "签名错误");
			JSONObject extras = new JSONObject(req.param("extrasJsonParams"));
			JSONArray items = new JSONArray();
			for (JSONObject trace : StubServer.rows(s.findAll("item_traces", "userId", extras.optString("userId")))) {
				JSONObject p = s.find("products", "id", trace.get("itemId"));
				items.put(new JSONObject().put("itemId", p.getLong("id")).put("itemTitle", p.optString("title"))
						.put("itemPic", p.optString("pic_url")).put("itemPrice", p.optString("price"))
						.put("originalPrice", p.optString("productPrice")));
			}
			return StubServer.ok(StubServer.page(items, Integer.parseInt(extras.optString("page", "1")), 20));
		});
		s.route("openApi/user/getUserInfo", req -> {
			if (!StubServer.signOk(req, "YOUR_APP_SECRET", "serverKey", "timestamp", "extrasJsonParams"))
				return StubServer.fail(403, "签名错误");
			JSONObject user = s.find("users", "usin_id", new JSONObject(req.param("extrasJsonParams")).optString("id"));
			return StubServer.ok(user == null ? null : StubServer.publicUser(user));
		});
		s.route("openApi/user/friend/apply", req -> {
			String userId = req.param("userId"), friendId = req.param("friendId");
			if (s.find("users", "usin_id", userId) == null || s.find("users", "usin_id", friendId) == null)
				return StubServer.fail(500, "用户不存在");
			if (userId.equals(friendId))
				return StubServer.fail(500, "不能加自己为好友");
			for (JSONObject row : StubServer.rows(s.findAll("friends", "userId", userId)))
				if (row.get("friendId").toString().equals(friendId))
					return StubServer.fail(500, "你们已经是好友了");
			for (JSONObject row : StubServer.rows(s.findAll("friend_applies", "userId", userId)))
				if (row.get("friendId").toString().equals(friendId))
					return StubServer.fail(500, "已经发送过好友请求");
			s.list("friend_applies").put(new JSONObject().put("id", s.newId()).put("userId", userId)
					.put("userNick", req.param("userNick")).put("friendId", friendId)
					.put("friendNick", req.param("friendNick")).put("time", StubServer.now()));
			return StubServer.ok(null);
		});
	}

	/** A new 6-digit code for the phone (the SMS the user would get); an earlier one is replaced. */
	private static JSONObject sendCode(StubServer s, String phone) throws Exception {
		if (phone == null || !phone.matches("1\\d{10}"))
			return StubServer.fail(500, "手机号码格式不正确");
		JSONObject row = s.find("sms_codes", "phone", phone);
		if (row == null)
			s.list("sms_codes").put(row = new JSONObject().put("phone", phone));
		row.put("code", String.format("%06d", RANDOM.nextInt(1000000)));
		return StubServer.ok(null);
	}

	/** Whether the request's code is the one last sent to its phone; a matching code is used up. */
	private static boolean codeOk(StubServer s, StubServer.Req req) throws Exception {
		JSONObject row = s.find("sms_codes", "phone", req.param("phone"));
		if (row == null || !row.getString("code").equals(req.param("code")))
			return false;
		row.put("code", "used");
		return true;
	}

	private static JSONObject newUser(StubServer s, String phone, String nick, String pic, int sex) throws Exception {
		JSONObject user = new JSONObject().put("usin_id", s.newId()).put("usin_phone", phone).put("usin_name", nick)
				.put("usin_pic", pic).put("usin_type", "1").put("usin_sex", sex).put("usin_abstract", "")
				.put("usin_isadmin", 0).put("usin_regtime", StubServer.now()).put("funsCount", 0).put("productCount", 0)
				.put("postCount", 0).put("usin_password", "");
		s.list("users").put(user);
		return user;
	}

	/** The users the given user follows ("follows": userId follows focusUserId). */
	private static JSONArray followed(StubServer s, String id) throws Exception {
		return usersOf(s, "follows", "userId", id, "focusUserId");
	}

	private static JSONArray fans(StubServer s, String id) throws Exception {
		return usersOf(s, "follows", "focusUserId", id, "userId");
	}

	/** The users that the rows of key whose field is id name in userField. */
	private static JSONArray usersOf(StubServer s, String key, String field, String id, String userField)
			throws Exception {
		JSONArray users = new JSONArray();
		for (JSONObject row : StubServer.rows(s.findAll(key, field, id)))
			users.put(s.find("users", "usin_id", row.get(userField)));
		return users;
	}

	/** Users as lists show them: their fans, products and posts counted from the state. */
	private static JSONArray withCounts(StubServer s, JSONArray users) throws Exception {
		JSONArray rows = new JSONArray();
		for (JSONObject o : StubServer.rows(users)) {
			String id = o.get("usin_id").toString();
			rows.put(StubServer.publicUser(o).put("funsCount", fans(s, id).length())
					.put("productCount", s.findAll("products", "user_id", id).length())
					.put("postCount", s.findAll("posts", "userid", id).length()));
		}
		return rows;
	}

	/** A page {list} of the rows, DES-encrypted for the volleyPost callers. */
	private static JSONObject pageOf(StubServer.Req req, JSONArray rows) throws Exception {
		return StubServer.desOk(new JSONObject().put("list",
				StubServer.page(rows, req.intParam("page", 1), req.intParam("pageSize", 20))));
	}

	/** The user's earnings (the premium of every sale of their designs) less what was withdrawn. */
	private static double balance(StubServer s, String id) throws Exception {
		double money = 0;
		for (JSONObject row : StubServer.rows(s.findAll("gains", "sellerId", id)))
			money += Double.parseDouble(row.getString("diyPrice"));
		for (JSONObject row : StubServer.rows(s.findAll("withdrawals", "userId", id)))
			money -= row.getDouble("amount");
		return Math.round(money * 100) / 100.0;
	}

}
