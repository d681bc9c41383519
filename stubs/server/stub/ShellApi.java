package stub;

import org.json.JSONObject;

/** Paths of the web shells (tshirtdiy.MainActivity, MainActivity_old) and the old login (tshirtdiy.LoginActivity). */
public class ShellApi {

	static void register(final StubServer s) {
		// the update check reads this record as it is (no envelope)
		s.route("update/android_update.json", req -> s.seed.getJSONObject("appVersion"));
		// WeChat pay of a bill (an order code or id): the pay parameters of that unpaid order, old envelope
		s.route("WeChatInterface/initPay", req -> {
			String billid = req.param("billid");
			JSONObject order = s.find("orders", "order_orderCode", billid);
			if (order == null)
				order = s.find("orders", "order_id", billid);
			if (order == null)
				return StubServer.old(false, "订单不存在", null);
			if (order.getInt("order_state") != OrderApi.UNPAID)
				return StubServer.old(false, "订单已支付", null);
			return StubServer.old(true, "", OrderApi.wxPay(s, order));
		});
		// old login: InterfaceCode 100116 {phone, password = MD5}
		s.code(100116, req -> {
			JSONObject user = s.user(req.param("phone"), req.param("password"));
			if (user == null)
				return StubServer.old(false, "手机号或密码错误", null);
			return StubServer.old(true, "登录成功", new JSONObject().put("userid", user.get("usin_id").toString()));
		});
	}
}
