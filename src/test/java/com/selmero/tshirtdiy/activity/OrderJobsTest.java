/*
 * Robolectric tests for the order list, the order detail and payment, and the coupon list and
 * picker, run against the stubbed backend. Each test starts from the stub and logged-in account
 * set up in setUp. Orders are created through order() from CartJobsTest, which returns the new
 * order id used in intents and row text. detail() opens the detail screen and returns only once
 * the pay button is visible, which is how the tests know the detail data has arrived.
 */
package com.selmero.tshirtdiy.activity;

import static com.selmero.TestSupport.idleMainUntil;
import static com.selmero.tshirtdiy.activity.CartJobsTest.open;
import static com.selmero.tshirtdiy.activity.CartJobsTest.order;
import static com.selmero.tshirtdiy.activity.CartJobsTest.row;
import static com.selmero.tshirtdiy.activity.CartJobsTest.text;
import static com.selmero.tshirtdiy.activity.CartJobsTest.waitStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.selmero.TestSupport;
import com.selmero.model.CouponDO;
import com.selmero.session.SessionUtil;
import com.selmero.tshirtdiy.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Orders and coupons, logged in as 小明 (seeded coupons 新人券 10, 五元券 5.5, 过期券). */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

	/**
	 * Runs before each test, so every test starts from TestSupport.stub() and then logs in the
	 * seeded account whose coupons the class comment lists.
	 */
	@Before
	public void setUp() throws Exception {
		TestSupport.stub();
		TestSupport.login("13800000001");
	}

	@Test
	public void newOrderListsAsUnpaidAndOpensItsDetail() throws Exception {
		String id = order(true);
		MyOrdersActivity orders = open(MyOrdersActivity.class, new Intent());
		View row = row(orders, R.id.order_list, 0);
		// The row's total 139.80 is its unit price 69.90 times the quantity 2.
		assertEquals(id + " 未付款 星空小熊 69.90 2 139.80", text(row, R.id.order_id_text) + " " + text(row, R.id.status) + " "
				+ text(row, R.id.name) + " " + text(row, R.id.price) + " " + text(row, R.id.number) + " "
				+ text(row, R.id.total_price));
		assertEquals(View.VISIBLE, row.findViewById(R.id.button).getVisibility());
		((ListView) orders.findViewById(R.id.order_list)).performItemClick(row, 0, 0);
		// getNextStartedActivity takes the row click's intent off the queue, so the intent awaited
		// below can only come from the button.
		assertEquals(id, shadowOf(orders).getNextStartedActivity().getStringExtra("orderId"));
		row.findViewById(R.id.button).performClick();
		Intent detail = waitStarted(orders);
		assertEquals(MyOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(id, detail.getStringExtra("orderId"));
	}

	/**
	 * Opens the detail screen for an order id and waits up to 10000 ms until the pay button is
	 * visible, the sign that the order finished loading.
	 */
	private MyOrderDetailActivity detail(String id) throws Exception {
		MyOrderDetailActivity detail = open(MyOrderDetailActivity.class, new Intent().putExtra("orderId", id));
		idleMainUntil(() -> detail.findViewById(R.id.pay_need_buy_btn).getVisibility() == View.VISIBLE, 10000);
		return detail;
	}

	@Test
	public void detailShowsItemsCouponAndAddressAndOpensTheItem() throws Exception {
		MyOrderDetailActivity detail = detail(order(true));
		View line = ((ViewGroup) detail.findViewById(R.id.pay_item_list)).getChildAt(0);
		assertEquals("星空小熊X2 ¥69.9", text(line, R.id.need_pay_item_title_and_size) + " " + text(line, R.id.need_pay_sing_money));
		// The payable ¥134.30 is the 139.80 of two items at 69.9 less the ¥5.5 coupon shown beside
		// it.
		assertEquals("¥134.30 ¥5.5 未付款", text(detail, R.id.item_pay_total_price) + " "
				+ text(detail, R.id.order_coupon_price) + " " + text(detail, R.id.order_status));
		assertEquals("小明 13800000001 浙江省杭州市西湖区文三路1号", text(detail, R.id.receiver_name) + " "
				+ text(detail, R.id.receiver_phone) + " " + text(detail, R.id.receiver_address));
		line.performClick();
		Intent item = shadowOf(detail).getNextStartedActivity();
		assertEquals(101L, item.getLongExtra("itemId", 0));
		// The user id goes to the item screen as the String "1", not as a long like itemId.
		assertEquals("1", item.getStringExtra("userId"));
	}

	@Test
	public void unpaidOrderPaysWithAlipayAndCloses() throws Exception {
		MyOrderDetailActivity detail = detail(order(false));
		detail.findViewById(R.id.alipay_sel).performClick();
		detail.findViewById(R.id.pay_need_buy_btn).performClick();
		// The Alipay option must be selected before pressing pay, and the pay screen is started
		// for a result with request code 2.
		ShadowActivity.IntentForResult pay = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(AliPayActivity.class.getName(), pay.intent.getComponent().getClassName());
		assertEquals(2, pay.requestCode);
		// Even a cancelled payment result finishes the detail screen.
		shadowOf(detail).receiveResult(pay.intent, Activity.RESULT_CANCELED, null);
		assertTrue(detail.isFinishing());
		// With the session user cleared, pressing pay on a fresh order starts the login screen
		// instead of payment.
		SessionUtil.getSession().setUser(null);
		MyOrderDetailActivity loggedOut = detail(order(false));
		loggedOut.findViewById(R.id.pay_need_buy_btn).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(loggedOut).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void couponsListWithValueAndValidity() throws Exception {
		// Without the selectFlag extra the list only shows coupons, so tapping a row must leave
		// the screen open.
		MyCouponActivity coupons = open(MyCouponActivity.class, new Intent());
		View first = row(coupons, R.id.coupon_list, 0);
		assertEquals("新人券 有效 价值:¥10 2030-12-31", text(first, R.id.coupon_name) + " " + text(first, R.id.coupon_status)
				+ " " + text(first, R.id.coupon_value) + " " + text(first, R.id.coupon_time_out));
		// Row 2 is the third seeded coupon, the expired one, shown as invalid.
		assertEquals("无效", text(row(coupons, R.id.coupon_list, 2), R.id.coupon_status));
		((ListView) coupons.findViewById(R.id.coupon_list)).performItemClick(first, 0, 0);
		assertFalse(coupons.isFinishing());
	}

	@Test
	public void pickerReturnsTheTappedCoupon() throws Exception {
		// selectFlag "1" turns the list into a picker: tapping row 1 finishes the screen and
		// returns that coupon (id 602, value 5.5) under "couponDo".
		MyCouponActivity coupons = open(MyCouponActivity.class, new Intent().putExtra("selectFlag", "1"));
		((ListView) coupons.findViewById(R.id.coupon_list)).performItemClick(row(coupons, R.id.coupon_list, 1), 1, 0);
		assertTrue(coupons.isFinishing());
		CouponDO coupon = (CouponDO) shadowOf(coupons).getResultIntent().getSerializableExtra("couponDo");
		assertEquals("602 5.5", coupon.getCouponId() + " " + coupon.getCouponValue());
	}
}
