/*
 * Exercises the cart, checkout and payment screens with Robolectric against the stub server. It
 * also holds the static helpers that AddressJobsTest reuses for opening screens, reading texts and
 * rows, waiting, and confirming dialogs. post and order call the stub directly to prepare carts
 * and orders. The checkout tests run from the cart to Go2PayActivity by handing over the cart's
 * started intent, then return address and coupon picks with receiveResult. Payment screens are
 * opened straight from an order id. PaidPayTask replaces the pay call for the one test that needs
 * a paid answer.
 */
package com.selmero.tshirtdiy.activity;

import static com.selmero.TestSupport.idleMainUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.selmero.TestSupport;
import com.selmero.data.MData;
import com.selmero.model.CouponDO;
import com.selmero.model.ReceiverAddressDO;
import com.selmero.okhttp.OkHttpClientUtil;
import com.selmero.tshirtdiy.MainActivity;
import com.selmero.tshirtdiy.R;
import com.selmero.tshirtdiy.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import stub.StubServer;

/** Cart, checkout and payment, against the stub server, logged in as 小明. */
@RunWith(RobolectricTestRunner.class)
public class CartJobsTest {

	private StubServer stub;

	@Before
	public void setUp() throws Exception {
		stub = TestSupport.stub();
		TestSupport.login("13800000001");
	}

	/** Posts to the stub as the logged-in user (the calls other screens make), answers data. */
	static JSONObject post(String path, String... keyValues) throws Exception {
		// keyValues alternate key and value. An odd count reads past the end and throws, and a
		// repeated key keeps its last value.
		Map<String, String> params = new HashMap<>();
		for (int i = 0; i < keyValues.length; i += 2)
			params.put(keyValues[i], keyValues[i + 1]);
		JSONObject reply = OkHttpClientUtil.doPostJSON(MData.url + path, params);
		// Any code other than 200 fails the test with the whole reply as the message. Even on
		// success, data may be null if the reply has none.
		assertEquals(reply.toString(), 200, reply.getInt("code"));
		return reply.optJSONObject("data");
	}

	/** An unpaid order of 2 x 星空小熊 (69.90) to the seeded address, with coupon 五元券 (5.5) when asked. */
	static String order(boolean withCoupon) throws Exception {
		// One line of product 101, size 2, colour 1, quantity 2. At 69.90 each the order totals
		// 139.80, and with coupon 602 (5.5) the amount due is 134.30.
		String lines = "[{\"productId\":\"101\",\"sizeId\":\"2\",\"colorId\":\"1\",\"productNum\":\"2\"}]";
		// The two branches differ only in payType and in whether couponId 602 is sent. Both
		// deliver to seeded address 501 and return the new orderId.
		return withCoupon ? post("order/buy", "contactId", "501", "payType", "z", "remark", "", "buyProducts", lines,
				"couponId", "602").getString("orderId")
				: post("order/buy", "contactId", "501", "payType", "w", "remark", "", "buyProducts", lines).getString("orderId");
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Waits for the list's rows and answers row i as the list shows it. */
	static View row(Activity screen, int listId, int i) throws Exception {
		ListView list = (ListView) screen.findViewById(listId);
		// First waits for an adapter holding more than i rows, then for loading dialogs to close,
		// since rows can appear while a request is still open.
		idleMainUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > i, 10000);
		settle();
		// Built fresh through getView with no recycled view, so it shows row i's data whether or
		// not that row is laid out on screen.
		return list.getAdapter().getView(i, null, list);
	}

	/** Waits until every loading dialog has closed (no request of the screen is still running). */
	static void settle() throws Exception {
		idleMainUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing), 10000);
	}

	static void confirm() {
		// Needs an alert dialog to have been shown already; it presses the positive button of the
		// most recent one.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	static void waitToast(String text) throws Exception {
		idleMainUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	static Intent waitStarted(Activity screen) throws Exception {
		// Peeks so the wait does not consume the intent, then takes it so later checks see only
		// what starts afterwards.
		idleMainUntil(() -> shadowOf(screen).peekNextStartedActivity() != null, 10000);
		return shadowOf(screen).getNextStartedActivity();
	}

	private ShopCarActivity cartWithTwoBears() throws Exception {
		// The cart row is stored before the screen opens, so the cart's first load already finds
		// it.
		post("cart/save", "productId", "101", "sizeId", "2", "colorId", "1", "productNum", "2");
		return open(ShopCarActivity.class, new Intent());
	}

	@Test
	public void addedItemShowsInTheCart() throws Exception {
		ShopCarActivity cart = cartWithTwoBears();
		View row = row(cart, R.id.shopcar_orderList, 0);
		assertEquals("星空小熊", text(row, R.id.order_item_title));
		assertEquals("￥69.90", text(row, R.id.order_item_price));
		assertEquals("白色 M 小明 2", text(row, R.id.order_item_color_name) + " " + text(row, R.id.order_item_size_name)
				+ " " + text(row, R.id.item_creator_text) + " " + text(row, R.id.order_item_quantity));
		// Two at 69.90 gives 139.8. The total drops the trailing zero, while the row price keeps
		// two decimals.
		assertEquals("￥139.8", text(cart, R.id.item_cart_total_price));
	}

	@Test
	public void quantityChangesTheTotalButNotBelowOne() throws Exception {
		ShopCarActivity cart = cartWithTwoBears();
		View row = row(cart, R.id.shopcar_orderList, 0);
		// Add raises the quantity to 3, and 3 × 69.9 = 209.7. Three reductions go 3 → 2 → 1, the
		// third is refused at 1, and the total falls to 69.9.
		row.findViewById(R.id.item_buy_count_add_btn).performClick();
		assertEquals("￥209.7", text(cart, R.id.item_cart_total_price));
		for (int i = 0; i < 3; i++)
			row.findViewById(R.id.item_buy_count_reduce_btn).performClick();
		assertEquals("1", text(row, R.id.order_item_quantity));
		assertEquals("￥69.9", text(cart, R.id.item_cart_total_price));
	}

	@Test
	public void deletingTheLastRowEmptiesTheCart() throws Exception {
		ShopCarActivity cart = cartWithTwoBears();
		row(cart, R.id.shopcar_orderList, 0).findViewById(R.id.del_btn).performClick();
		confirm();
		waitToast("删除成功");
		assertEquals(0, stub.list("carts").length());
		assertEquals(View.VISIBLE, cart.findViewById(R.id.shoppcart_noproduct).getVisibility());
		// After confirming, the stub's carts list is empty and the cart swaps its bottom bar for
		// the empty view.
		assertEquals(View.GONE, cart.findViewById(R.id.shop_car_bottom_layout).getVisibility());
	}

	/** "购买" hands every row to checkout. */
	private Go2PayActivity checkout() throws Exception {
		ShopCarActivity cart = cartWithTwoBears();
		// Waits for the cart's row so buy hands over loaded items. The cart then closes, and its
		// started intent opens checkout.
		row(cart, R.id.shopcar_orderList, 0);
		cart.findViewById(R.id.shop_car_buy_btn).performClick();
		assertTrue(cart.isFinishing());
		Go2PayActivity pay = open(Go2PayActivity.class, shadowOf(cart).getNextStartedActivity());
		// Checkout is ready once the default address's receiver id is filled in; settle then waits
		// out any request still open.
		idleMainUntil(() -> text(pay, R.id.user_receiver_id).length() > 0, 10000);
		settle();
		return pay;
	}

	@Test
	public void buyOpensCheckoutWithItemsTotalAndDefaultAddress() throws Exception {
		Go2PayActivity pay = checkout();
		// Bought lines are plain children of pay_item_list, so child 0 is the single line, priced
		// at 2 × 69.90.
		View line = ((android.view.ViewGroup) pay.findViewById(R.id.pay_item_list)).getChildAt(0);
		assertEquals("星空小熊X2", text(line, R.id.need_pay_item_title_and_size));
		assertEquals("￥139.8", text(line, R.id.need_pay_sing_money));
		assertEquals("¥139.8", text(pay, R.id.item_pay_total_price));
		assertEquals("浙江省杭州市西湖区文三路1号", text(pay, R.id.user_receiver_address));
	}

	@Test
	public void chosenAddressAndCouponAreShownAndSubtracted() throws Exception {
		Go2PayActivity pay = checkout();
		pay.findViewById(R.id.sh_address_btn).performClick();
		Intent pick = shadowOf(pay).getNextStartedActivityForResult().intent;
		assertEquals(ReceiverAddressActivity.class.getName(), pick.getComponent().getClassName());
		ReceiverAddressDO other = new ReceiverAddressDO();
		other.setReceiverId("502");
		other.setReceiverName("小红");
		other.setReceiverPhone("13800000002");
		other.setReceiverProv("上海市");
		other.setReceiverCity("上海市");
		other.setReceiverArea("徐汇区");
		other.setReceiverAddress("漕溪路2号");
		shadowOf(pay).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("receiverAddress", other));
		// Checkout joins province, city, area and street with no spaces, and shows the picked
		// receiver's id and name.
		assertEquals("上海市上海市徐汇区漕溪路2号 502 小红", text(pay, R.id.user_receiver_address) + " "
				+ text(pay, R.id.user_receiver_id) + " " + text(pay, R.id.user_receiver_name));
		pay.findViewById(R.id.yhq_btn).performClick();
		pick = shadowOf(pay).getNextStartedActivityForResult().intent;
		// The coupon picker is started with selectFlag 1. A returned coupon of value 10 brings the
		// total from 139.8 to 129.8.
		assertEquals("1", pick.getStringExtra("selectFlag"));
		CouponDO coupon = new CouponDO();
		coupon.setCouponId("601");
		coupon.setCouponName("新人券");
		coupon.setCouponValue("10");
		shadowOf(pay).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("couponDo", coupon));
		assertEquals("新人券 ¥129.8", text(pay, R.id.user_select_coupon) + " " + text(pay, R.id.item_pay_total_price));
	}

	@Test
	public void submitCreatesTheOrderLessTheCouponAndOpensAlipay() throws Exception {
		Go2PayActivity pay = checkout();
		pay.findViewById(R.id.yhq_btn).performClick();
		CouponDO coupon = new CouponDO();
		coupon.setCouponId("602");
		coupon.setCouponName("五元券");
		coupon.setCouponValue("5.5");
		shadowOf(pay).receiveResult(shadowOf(pay).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("couponDo", coupon));
		// Removes the coupon picker's intent from the started list as well, so waitStarted below
		// returns what the submit starts.
		shadowOf(pay).getNextStartedActivity();
		pay.findViewById(R.id.alipay_sel).performClick();
		pay.findViewById(R.id.pay_need_buy_btn).performClick();
		Intent next = waitStarted(pay);
		assertEquals(AliPayActivity.class.getName(), next.getComponent().getClassName());
		JSONObject order = stub.find("orders", "order_id", next.getStringExtra("orderId"));
		// The stored order keeps 139.80 as order_price and 139.80 − 5.5 = 134.30 as pay_money.
		// Coupon 602's status reads 0 afterwards, and the cart is emptied.
		assertEquals("139.80 134.30 未付款", order.getString("order_price") + " " + order.getString("pay_money") + " "
				+ order.getString("orderStateName"));
		assertEquals("0", stub.find("coupons", "id", "602").getString("status"));
		assertEquals(0, stub.list("carts").length());
	}

	@Test
	public void refusedOrderKeepsCheckoutOpenWithTheReason() throws Exception {
		Go2PayActivity pay = checkout();
		pay.findViewById(R.id.yhq_btn).performClick();
		CouponDO used = new CouponDO();
		used.setCouponId("999");
		used.setCouponName("旧券");
		used.setCouponValue("5");
		shadowOf(pay).receiveResult(shadowOf(pay).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("couponDo", used));
		pay.findViewById(R.id.pay_need_buy_btn).performClick();
		waitToast("优惠券不可用");
		// A refused order leaves checkout open with its buy button enabled again, and no order is
		// stored.
		assertFalse(pay.isFinishing());
		assertTrue(pay.findViewById(R.id.pay_need_buy_btn).isEnabled());
		assertEquals(0, stub.list("orders").length());
	}

	@Test
	public void weChatPayFetchesThePrePayAndCloses() throws Exception {
		// An order made by order(false) lets the screen finish with RESULT_OK. An id the stub
		// lacks ends in the not-found toast instead.
		WxPayActivity wx = open(WxPayActivity.class, new Intent().putExtra("orderId", order(false)));
		idleMainUntil(wx::isFinishing, 10000);
		assertEquals(Activity.RESULT_OK, shadowOf(wx).getResultCode());
		open(WxPayActivity.class, new Intent().putExtra("orderId", "999"));
		waitToast("订单不存在");
	}

	@Test
	public void weChatPayResultMarksThePaymentFinished() throws Exception {
		// wx_payfinish is static and outlives a test, so it is reset first. An error code of -2
		// shows the cancel toast yet still sets the flag and closes the screen.
		MainActivity.wx_payfinish = false;
		WXPayEntryActivity entry = open(WXPayEntryActivity.class, new Intent().putExtra(WXAPIFactory.EXTRA_TYPE, "pay")
				.putExtra(WXAPIFactory.EXTRA_ERR_CODE, -2));
		assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
		assertTrue(MainActivity.wx_payfinish && entry.isFinishing());
	}

	@Test
	public void alipayAnswersUnpaid() throws Exception {
		// Without the PaidPayTask shadow the pay call does not answer paid, so the screen shows
		// the failure toast and closes.
		AliPayActivity ali = open(AliPayActivity.class, new Intent().putExtra("orderId", order(true)));
		waitToast("支付失败");
		assertTrue(ali.isFinishing());
	}

	@Test
	@Config(shadows = PaidPayTask.class)
	public void alipayPaidIsReported() throws Exception {
		AliPayActivity ali = open(AliPayActivity.class, new Intent().putExtra("orderId", order(true)));
		waitToast("支付成功");
		// The info sent to the pay call carries the coupon-reduced amount, 139.80 − 5.5 = 134.30,
		// URL-encoded inside it.
		assertTrue(PaidPayTask.orderInfo.contains("total_amount%22%3A%22134.30"));
		assertTrue(ali.isFinishing());
	}

	/** Alipay answering paid: only tests set it. */
	@Implements(PayTask.class)
	public static class PaidPayTask {
		/**
		 * Static, so it keeps the last captured info across tests; it is read only after this
		 * shadow has run.
		 */
		static String orderInfo;

		@Implementation
		protected Map<String, String> payV2(String info, boolean showLoading) {
			orderInfo = info;
			Map<String, String> result = new HashMap<>();
			result.put("resultStatus", "9000");
			return result;
		}
	}
}
