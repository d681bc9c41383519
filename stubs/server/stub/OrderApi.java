package stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

/**
 * Paths of the stub backend for the shop area's screens: cart, addresses, orders, pre-payment, coupons.
 * State (seed keys): "carts" (shared with ShopApi's cart/save), "addresses", "coupons", "orders"; every row carries
 * the owner's usin_id and every path answers only the logged-in user's rows.
 */
public class OrderApi {

	/** Order states: 1 = 未付款 (shows the pay button), 2 = 已付款. */
	static final int UNPAID = 1, PAID = 2;

	private static KeyPair alipayKeys;

	static void register(StubServer s) {
		s.route("cart/list", StubServer.loggedIn(req -> {
			JSONArray lines = new JSONArray();
			for (JSONObject cart : mine(s, "carts", req)) {
				JSONObject product = s.find("products", "id", cart.get("cart_productId"));
				if (product == null)
					continue;
				JSONObject line = new JSONObject(cart.toString());
				line.put("title", product.getString("title")).put("price", product.get("price").toString())
						.put("pic_url", product.optString("pic_url"));
				JSONObject author = s.find("users", "usin_id", product.opt("user_id"));
				if (author != null)
					line.put("diyUser", StubServer.publicUser(author));
				lines.put(line);
			}
			return StubServer.ok(lines);
		}));
		s.route("cart/delete", StubServer.loggedIn(req -> {
			return remove(s, "carts", "cart_id", req.param("cart_id"), req) ? StubServer.ok(null)
					: StubServer.fail(404, "购物车中没有该商品");
		}));

		s.route("address/list", StubServer.loggedIn(req -> {
			// the default address first: checkout takes the first one
			JSONArray list = new JSONArray();
			for (JSONObject a : mine(s, "addresses", req))
				if ("1".equals(a.optString("addr_top")))
					list.put(a);
			for (JSONObject a : mine(s, "addresses", req))
				if (!"1".equals(a.optString("addr_top")))
					list.put(a);
			return StubServer.ok(list);
		}));
		s.route("address/save", StubServer.loggedIn(req -> {
			if (StubServer.empty(req.param("addr_name")) || StubServer.empty(req.param("addr_tel"))
					|| StubServer.empty(req.param("addr_address")))
				return StubServer.fail(400, "收货人、手机号码和详细地址不能为空");
			JSONObject address;
			if (StubServer.empty(req.param("addr_id"))) {
				address = new JSONObject().put("addr_id", String.valueOf(s.newId())).put("usin_id", req.userId());
				s.list("addresses").put(address);
			} else {
				address = s.find("addresses", "addr_id", req.param("addr_id"));
				if (address == null || !req.userId().equals(address.get("usin_id").toString()))
					return StubServer.fail(404, "收货地址不存在");
			}
			for (String key : new String[] { "addr_name", "addr_tel", "addr_province", "addr_city", "addr_area",
					"addr_address" })
				address.put(key, StubServer.empty(req.param(key)) ? "" : req.param(key).trim());
			address.put("addr_top", "1".equals(req.param("addr_top")) ? "1" : "0");
			if ("1".equals(address.getString("addr_top")))
				for (JSONObject other : mine(s, "addresses", req))
					if (other != address)
						other.put("addr_top", "0");
			return StubServer.ok(address);
		}));
		s.route("address/del", StubServer.loggedIn(req -> {
			return remove(s, "addresses", "addr_id", req.param("addressid"), req) ? StubServer.ok(null)
					: StubServer.fail(404, "收货地址不存在");
		}));

		s.route("order/buy", StubServer.loggedIn(req -> buy(s, req)));
		s.route("order/getOrderByUserId", StubServer.loggedIn(req -> {
			JSONArray list = new JSONArray();
			JSONArray orders = s.list("orders");
			// newest first
			for (int i = orders.length() - 1; i >= 0; i--) {
				JSONObject order = orders.getJSONObject(i);
				if (req.userId().equals(order.get("order_userId").toString())) {
					JSONObject row = new JSONObject(order.toString());
					row.remove("orderProducts");
					list.put(row);
				}
			}
			return StubServer.ok(list);
		}));
		s.route("order/getOrderDetail", req -> {
			JSONObject order = myOrder(s, req);
			return order == null ? StubServer.fail(404, "订单不存在") : StubServer.ok(order);
		});
		s.route("order/weixinPrePay", req -> {
			JSONObject order = myOrder(s, req);
			if (order == null)
				return StubServer.fail(404, "订单不存在");
			if (order.getInt("order_state") != UNPAID)
				return StubServer.fail(400, "订单已支付");
			return StubServer.ok(wxPay(s, order));
		});
		s.route("order/aliPrePay", req -> {
			JSONObject order = myOrder(s, req);
			if (order == null)
				return StubServer.fail(404, "订单不存在");
			if (order.getInt("order_state") != UNPAID)
				return StubServer.fail(400, "订单已支付");
			TreeMap<String, String> pay = new TreeMap<>();
			// app_id is a fixed value, and the sign below comes from a key pair generated inside
			// this process (alipayKeys). Alipay checks an app-pay request's sign against the
			// public key registered for that app id. These parameters therefore only copy the
			// request's format, and Alipay itself would refuse them.
			pay.put("app_id", "2016000000000000");
			pay.put("method", "alipay.trade.app.pay");
			pay.put("format", "JSON");
			pay.put("charset", "utf-8");
			pay.put("sign_type", "RSA2");
			pay.put("notify_url", s.url + "order/aliNotify");
			pay.put("biz_content", new JSONObject().put("out_trade_no", order.getString("order_orderCode"))
					.put("total_amount", order.getString("pay_money")).put("subject", order.getString("order_about"))
					.put("product_code", "QUICK_MSECURITY_PAY").toString());
			pay.put("timestamp", StubServer.now());
			pay.put("version", "1.0");
			// RSA2 over the sorted, unencoded params (Alipay's app-pay signing)
			StringBuilder text = new StringBuilder();
			for (Map.Entry<String, String> e : pay.entrySet())
				text.append(text.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
			Signature sign = Signature.getInstance("SHA256withRSA");
			sign.initSign(alipayKeys().getPrivate());
			sign.update(text.toString().getBytes(StandardCharsets.UTF_8));
			pay.put("sign", Base64.getEncoder().encodeToString(sign.sign()));
			return StubServer.ok(new JSONObject(pay));
		});

		s.route("coupon/getCouponListByUserId", StubServer.loggedInDes(req -> {
			JSONArray list = new JSONArray();
			for (JSONObject coupon : mine(s, "coupons", req))
				list.put(coupon);
			return StubServer.desOk(list);
		}));
	}

	/**
	 * Creates an unpaid order of the user's lines: order_price is each product's price times its count, pay_money that
	 * less the coupon (a valid one of this user, used up by the order), never below 0; the bought lines leave the
	 * cart. The list row shows the first product's picture and unit price (order_pic, order_productPrice).
	 */
	static JSONObject buy(StubServer s, StubServer.Req req) throws Exception {
		JSONObject address = s.find("addresses", "addr_id", req.param("contactId"));
		if (address == null || !req.userId().equals(address.get("usin_id").toString()))
			return StubServer.fail(400, "请选择收货地址");
		if (!"w".equals(req.param("payType")) && !"z".equals(req.param("payType")))
			return StubServer.fail(400, "未知支付类型");
		JSONArray buy = new JSONArray(req.param("buyProducts") == null ? "[]" : req.param("buyProducts"));
		if (buy.length() == 0)
			return StubServer.fail(400, "没有需要支付的商品");
		JSONObject coupon = null;
		if (!StubServer.empty(req.param("couponId"))) {
			coupon = s.find("coupons", "id", req.param("couponId"));
			if (coupon == null || !req.userId().equals(coupon.get("usin_id").toString())
					|| !"1".equals(coupon.optString("status")))
				return StubServer.fail(400, "优惠券不可用");
		}
		JSONArray lines = new JSONArray();
		BigDecimal total = BigDecimal.ZERO;
		int count = 0;
		StringBuilder about = new StringBuilder();
		String pic = "", unitPrice = "";
		for (int i = 0; i < buy.length(); i++) {
			JSONObject b = buy.getJSONObject(i);
			JSONObject product = s.find("products", "id", b.opt("productId"));
			int num = Integer.parseInt(b.optString("productNum", "0"));
			if (product == null || num < 1)
				return StubServer.fail(400, "商品不存在");
			BigDecimal price = new BigDecimal(product.get("price").toString());
			total = total.add(price.multiply(BigDecimal.valueOf(num)));
			count += num;
			about.append(about.length() == 0 ? "" : ",").append(product.getString("title"));
			if (unitPrice.isEmpty()) {
				pic = product.optString("pic_url");
				unitPrice = price.toPlainString();
			}
			lines.put(new JSONObject().put("orpr_picUrl", product.optString("pic_url"))
					.put("orpr_productTitle", product.getString("title")).put("orpr_productNum", String.valueOf(num))
					.put("orpr_productPrice", price.toPlainString()).put("diy_productId", product.get("id"))
					.put("orpr_sizeId", b.optString("sizeId")).put("orpr_colorId", b.optString("colorId"))
					.put("diyUser", new JSONObject().put("usin_id", product.opt("user_id"))));
		}
		BigDecimal couponMoney = coupon == null ? BigDecimal.ZERO : new BigDecimal(coupon.getString("money"));
		BigDecimal pay = total.subtract(couponMoney).max(BigDecimal.ZERO);
		long id = s.newId();
		JSONObject order = new JSONObject().put("order_id", String.valueOf(id))
				.put("order_orderCode", new SimpleDateFormat("yyyyMMdd").format(new Date()) + id)
				.put("order_userId", req.userId()).put("order_productPrice", unitPrice)
				.put("order_price", total.toPlainString()).put("pay_money", pay.toPlainString())
				.put("coupon_money", couponMoney.toPlainString()).put("order_num", String.valueOf(count))
				.put("order_about", about.toString()).put("order_pic", pic).put("order_state", UNPAID)
				.put("orderStateName", "未付款").put("order_payType", req.param("payType"))
				.put("order_sendPrice", "0").put("order_time", StubServer.now()).put("remark", req.params.getOrDefault("remark", ""))
				.put("order_contact", address.getString("addr_name")).put("order_tel", address.getString("addr_tel"))
				.put("order_address", address.optString("addr_province") + address.optString("addr_city")
						+ address.optString("addr_area") + address.getString("addr_address"))
				.put("orderProducts", lines);
		if (coupon != null)
			order.put("coupon_id", coupon.get("id"));
		s.list("orders").put(order);
		if (coupon != null)
			coupon.put("status", "0");
		for (int i = 0; i < buy.length(); i++)
			if (!StubServer.empty(buy.getJSONObject(i).optString("cartId", null)))
				remove(s, "carts", "cart_id", buy.getJSONObject(i).getString("cartId"), req);
		return StubServer.ok(new JSONObject().put("orderId", String.valueOf(id)));
	}

	/** WeChat app-pay parameters of an unpaid order (also the web shell's WeChatInterface/initPay). */
	static JSONObject wxPay(StubServer s, JSONObject order) throws Exception {
		TreeMap<String, String> pay = new TreeMap<>();
		// appid and partnerid are fixed values here. A real WeChat Pay prepayid comes back from
		// its unified-order call. This one is only "wx" plus the order code, so WeChat does not
		// know it.
		pay.put("appid", "YOUR_WX_APP_ID");
		pay.put("partnerid", "1900000109");
		pay.put("prepayid", "wx" + order.getString("order_orderCode"));
		pay.put("noncestr", Long.toHexString(s.newId() * 7919));
		pay.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		pay.put("package", "Sign=WXPay");
		// WeChat app-pay sign: MD5 of the sorted params and the merchant key, upper-case hex
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> e : pay.entrySet())
			text.append(e.getKey()).append('=').append(e.getValue()).append('&');
		text.append("key=").append(StubServer.DES_KEY);
		pay.put("sign", StubServer.md5(text.toString()));
		return new JSONObject(pay);
	}

	private static JSONObject myOrder(StubServer s, StubServer.Req req) throws Exception {
		if (req.user == null)
			return null;
		JSONObject order = s.find("orders", "order_id", req.param("orderId"));
		return order != null && req.userId().equals(order.get("order_userId").toString()) ? order : null;
	}

	/** The rows of seed[key] that belong to the logged-in user. */
	private static java.util.List<JSONObject> mine(StubServer s, String key, StubServer.Req req) throws Exception {
		return StubServer.rows(s.findAll(key, "usin_id", req.userId()));
	}

	/** Removes the user's row of seed[key] whose field equals value; false when there is none. */
	private static boolean remove(StubServer s, String key, String field, String value, StubServer.Req req) throws Exception {
		JSONArray all = s.list(key);
		for (int i = 0; i < all.length(); i++) {
			JSONObject row = all.getJSONObject(i);
			if (String.valueOf(row.opt(field)).equals(value) && req.userId().equals(row.opt("usin_id").toString())) {
				all.remove(i);
				return true;
			}
		}
		return false;
	}

	/**
	 * The key pair is made once per process and never saved, so every restart signs with a new
	 * key. Any earlier sign can no longer be checked against it.
	 */
	private static synchronized KeyPair alipayKeys() throws Exception {
		if (alipayKeys == null) {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(2048);
			alipayKeys = generator.generateKeyPair();
		}
		return alipayKeys;
	}
}
