/*
 * Drives the receiver-address screens and the city list with Robolectric against the stub server,
 * and borrows CartJobsTest's open, row, text, confirm and waitToast helpers. Each test opens the
 * address book or the form, acts on its views, and then checks both what the screen shows and what
 * the stub stored. The form is opened with the intent the book itself started. Its result intent
 * is then fed back to the book with receiveResult, so the book's result handling runs as it would
 * after a real return.
 */
package com.selmero.tshirtdiy.activity;

import static com.selmero.TestSupport.idleMainUntil;
import static com.selmero.tshirtdiy.activity.CartJobsTest.confirm;
import static com.selmero.tshirtdiy.activity.CartJobsTest.open;
import static com.selmero.tshirtdiy.activity.CartJobsTest.row;
import static com.selmero.tshirtdiy.activity.CartJobsTest.text;
import static com.selmero.tshirtdiy.activity.CartJobsTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.selmero.TestSupport;
import com.selmero.app.EhuaApplication;
import com.selmero.model.ReceiverAddressDO;
import com.selmero.tshirtdiy.R;
import com.selmero.widget.citylist.ContactListViewImpl;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stub.StubServer;

/** The address book and the city list, logged in as 小明 (seeded default address 501). */
@RunWith(RobolectricTestRunner.class)
public class AddressJobsTest {

	/**
	 * Rebuilt before each test. Its addresses list starts with exactly one entry, so removing
	 * index 0 empties the book and a refused form leaves a count of 1.
	 */
	private StubServer stub;

	@Before
	public void setUp() throws Exception {
		stub = TestSupport.stub();
		TestSupport.login("13800000001");
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Fills the form and saves; answers the screen once it has closed. */
	private AddReceiverAddressActivity save(AddReceiverAddressActivity add, String name, boolean asDefault) throws Exception {
		type(add, R.id.add_address_name, name);
		type(add, R.id.add_address_phone, "13800000009");
		type(add, R.id.add_address_province, "广东省");
		type(add, R.id.add_address_city, "深圳市");
		type(add, R.id.add_address_area, "南山区");
		type(add, R.id.add_address_street, "科技园3号");
		((android.widget.CheckBox) add.findViewById(R.id.add_address_default)).setChecked(asDefault);
		add.findViewById(R.id.add_address_save_btn).performClick();
		// Saving is asynchronous, so the helper waits for the screen to finish. It returns the
		// same instance so callers can read its result intent through its shadow.
		idleMainUntil(add::isFinishing, 10000);
		return add;
	}

	@Test
	public void addressBookListsAndReturnsTheTappedAddress() throws Exception {
		// Row 0 is the seeded default address. Its address line joins province, city and area with
		// no gap and puts one space before the street.
		ReceiverAddressActivity book = open(ReceiverAddressActivity.class, new Intent());
		View row = row(book, R.id.address_list_view, 0);
		assertEquals("小明 浙江省杭州市西湖区 文三路1号 13800000001", text(row, R.id.item_receiver) + " "
				+ text(row, R.id.item_address) + " " + text(row, R.id.item_receiver_phone));
		assertEquals(View.VISIBLE, row.findViewById(R.id.is_default).getVisibility());
		ListView list = (ListView) book.findViewById(R.id.address_list_view);
		// Tapping a row finishes the book and returns the address as the serializable
		// receiverAddress extra.
		list.performItemClick(row, 0, 0);
		assertTrue(book.isFinishing());
		ReceiverAddressDO picked = (ReceiverAddressDO) shadowOf(book).getResultIntent().getSerializableExtra("receiverAddress");
		assertEquals("501", picked.getReceiverId());
	}

	@Test
	public void newDefaultAddressIsSavedAndJoinsTheBook() throws Exception {
		// Emptying the seeded list makes the book show its empty view, which the next wait depends
		// on.
		stub.list("addresses").remove(0);
		ReceiverAddressActivity book = open(ReceiverAddressActivity.class, new Intent());
		idleMainUntil(() -> book.findViewById(R.id.empty_address_list).getVisibility() == View.VISIBLE, 10000);
		book.findViewById(R.id.add_receiver_address_btn).performClick();
		// The add button starts the form for a result. That one intent both opens the form and is
		// handed back with its result.
		ShadowActivity.IntentForResult add = shadowOf(book).getNextStartedActivityForResult();
		AddReceiverAddressActivity saved = save(open(AddReceiverAddressActivity.class, add.intent), "小刚", true);
		JSONObject stored = stub.list("addresses").getJSONObject(0);
		// addr_top is the stored default flag, and a checked box saves it as 1.
		assertEquals("小刚 广东省 1", stored.getString("addr_name") + " " + stored.getString("addr_province") + " "
				+ stored.getString("addr_top"));
		shadowOf(book).receiveResult(add.intent, Activity.RESULT_OK, shadowOf(saved).getResultIntent());
		View row = row(book, R.id.address_list_view, 0);
		assertEquals("小刚", text(row, R.id.item_receiver));
		((ListView) book.findViewById(R.id.address_list_view)).performItemClick(row, 0, 0);
		assertTrue(book.isFinishing());
	}

	@Test
	public void addressAddedAfterAFailedLoadJoinsTheBook() throws Exception {
		// With no token, the first load ends in the login toast. After logging in, the added
		// non-default address must still appear at row 1, after the seeded one, and be the one
		// picked when tapped.
		EhuaApplication.getInstance().setUserToken(null);
		ReceiverAddressActivity book = open(ReceiverAddressActivity.class, new Intent());
		waitToast("请先登录");
		TestSupport.login("13800000001");
		book.findViewById(R.id.add_receiver_address_btn).performClick();
		ShadowActivity.IntentForResult add = shadowOf(book).getNextStartedActivityForResult();
		AddReceiverAddressActivity saved = save(open(AddReceiverAddressActivity.class, add.intent), "小刚", false);
		shadowOf(book).receiveResult(add.intent, Activity.RESULT_OK, shadowOf(saved).getResultIntent());
		View row = row(book, R.id.address_list_view, 1);
		assertEquals("小刚", text(row, R.id.item_receiver));
		((ListView) book.findViewById(R.id.address_list_view)).performItemClick(row, 1, 1);
		assertEquals("小刚", ((ReceiverAddressDO) shadowOf(book).getResultIntent().getSerializableExtra("receiverAddress"))
				.getReceiverName());
	}

	@Test
	public void editedAddressReplacesItsRowAndTakesTheDefault() throws Exception {
		// Adds a second, non-default address with empty province, city and area. Its address line
		// is therefore just the separating space followed by the street.
		stub.list("addresses").put(new JSONObject().put("addr_id", "502").put("usin_id", 1).put("addr_name", "公司")
				.put("addr_tel", "13800000001").put("addr_province", "").put("addr_city", "").put("addr_area", "")
				.put("addr_address", "文一路9号").put("addr_top", "0"));
		ReceiverAddressActivity book = open(ReceiverAddressActivity.class, new Intent());
		assertEquals(" 文一路9号", text(row(book, R.id.address_list_view, 1), R.id.item_address));
		row(book, R.id.address_list_view, 1).findViewById(R.id.receiver_edit_btn).performClick();
		ShadowActivity.IntentForResult edit = shadowOf(book).getNextStartedActivityForResult();
		AddReceiverAddressActivity form = open(AddReceiverAddressActivity.class, edit.intent);
		assertEquals("公司 文一路9号", text(form, R.id.add_address_name) + " " + text(form, R.id.add_address_street));
		AddReceiverAddressActivity saved = save(form, "小明家", true);
		shadowOf(book).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(saved).getResultIntent());
		// The count stays at 2, so the edit replaced its row rather than adding one. The default
		// mark moves from row 0 to row 1, and 501's stored flag is reset to 0.
		assertEquals(2, ((ListView) book.findViewById(R.id.address_list_view)).getAdapter().getCount());
		assertEquals(View.GONE, row(book, R.id.address_list_view, 0).findViewById(R.id.is_default).getVisibility());
		View edited = row(book, R.id.address_list_view, 1);
		assertEquals("小明家 广东省深圳市南山区 科技园3号", text(edited, R.id.item_receiver) + " " + text(edited, R.id.item_address));
		assertEquals(View.VISIBLE, edited.findViewById(R.id.is_default).getVisibility());
		assertEquals("0", stub.find("addresses", "addr_id", "501").getString("addr_top"));
	}

	@Test
	public void deleteRemovesTheAddress() throws Exception {
		ReceiverAddressActivity book = open(ReceiverAddressActivity.class, new Intent());
		// Delete asks first. Once the latest alert dialog's positive button confirms, the stub
		// loses its single address and the list empties.
		row(book, R.id.address_list_view, 0).findViewById(R.id.receiver_del_btn).performClick();
		confirm();
		waitToast("删除成功");
		assertEquals(0, stub.list("addresses").length());
		assertEquals(0, ((ListView) book.findViewById(R.id.address_list_view)).getAdapter().getCount());
	}

	@Test
	public void formNeedsNamePhoneAndStreet() throws Exception {
		// Only the name is filled in, so saving is refused with the required-fields toast and the
		// stub keeps just its seeded address.
		AddReceiverAddressActivity add = open(AddReceiverAddressActivity.class, new Intent());
		type(add, R.id.add_address_name, "小刚");
		add.findViewById(R.id.add_address_save_btn).performClick();
		waitToast("请填写收货人、手机号码和详细地址");
		assertEquals(1, stub.list("addresses").length());
	}

	@Test
	public void searchedCityIsSelectedAndOpensTheCircleTab() throws Exception {
		// With the to extra set to QuanziIndexActivity, picking a city stores it as the app's
		// selected city. The pick then starts a screen carrying cityName and an int extra to equal
		// to the circle tab's string resource, and the list closes.
		CityListActivity cities = open(CityListActivity.class, new Intent().putExtra("to", "QuanziIndexActivity"));
		ContactListViewImpl list = (ContactListViewImpl) cities.findViewById(R.id.listview);
		type(cities, R.id.input_search_query, "杭州");
		idleMainUntil(() -> list.getAdapter().getCount() == 1, 10000);
		// The clicked view is built fresh from the adapter at position 0, the single row left by
		// the filter.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals("杭州", EhuaApplication.getInstance().getSelectCity());
		Intent main = shadowOf(cities).getNextStartedActivity();
		assertEquals("杭州", main.getStringExtra("cityName"));
		assertEquals(R.string.activity_name_of_comminity, main.getIntExtra("to", 0));
		assertTrue(cities.isFinishing());
	}
}
