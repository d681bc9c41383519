/*
 * Exercises the My tab and the screens reached from it in Robolectric against a stub server: a
 * user's own products, viewed items, earnings, follows, fans, friends and posts, plus another
 * user's products and profile. Tests log in as stub user 1 or 2 through TestSupport.login and open
 * screens with SettingJobsTest.open. Private helpers wait for a list's row count, tap a row and
 * read a row's text. Several tests change stub records or routes to check refreshes, failed loads,
 * deletion and friend requests. Others feed adapters directly to check that a reused row view is
 * reset for its new item.
 */
package com.selmero.tshirtdiy.activity;

import static com.selmero.TestSupport.idleMainUntil;
import static com.selmero.tshirtdiy.activity.CircleJobsTest.items;
import static com.selmero.tshirtdiy.activity.CircleJobsTest.recycle;
import static com.selmero.tshirtdiy.activity.HomeJobsTest.loadMore;
import static com.selmero.tshirtdiy.activity.HomeJobsTest.loading;
import static com.selmero.tshirtdiy.activity.HomeJobsTest.text;
import static com.selmero.tshirtdiy.activity.SettingJobsTest.click;
import static com.selmero.tshirtdiy.activity.SettingJobsTest.open;
import static com.selmero.tshirtdiy.activity.SettingJobsTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selmero.TestSupport;
import com.selmero.adapter.MyFashionItemListAdapter;
import com.selmero.adapter.MyFriendsListAdapter;
import com.selmero.adapter.MyGainsListAdapter;
import com.selmero.model.GainsDO;
import com.selmero.model.ItemDataObject;
import com.selmero.model.ItemInfoDO;
import com.selmero.model.PostDO;
import com.selmero.model.UserDO;
import com.selmero.tshirtdiy.R;
import com.selmero.view.UserCenterGridView;
import com.selmero.widget.pinterest.PinterestListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stub.StubServer;

/** The My tab, its lists and the user pages. */
@RunWith(RobolectricTestRunner.class)
public class MyJobsTest {

	/**
	 * Kept so tests can change stub records and routes while the screens run.
	 */
	private StubServer stub;

	@Before
	public void setUp() throws Exception {
		stub = TestSupport.stub();
	}

	/** The list's rows once the first page has come. */
	private static PinterestListView rows(Activity screen, int id, int count) throws Exception {
		PinterestListView list = (PinterestListView) screen.findViewById(id);
		// A count of 0 also matches a list that has not loaded yet, so callers waiting for an
		// empty page first wait for a sign that it came.
		idleMainUntil(() -> list.getAdapter().getCount() == count, 10000);
		return list;
	}

	/** Taps row i and answers the screen it opens. */
	private static Intent tap(Activity screen, PinterestListView list, int i) {
		// Header views come before the data rows, so the header count is added to turn row i into
		// a list position.
		list.performItemClick(null, list.getHeaderViewsCount() + i, 0);
		// The intent comes from the shadow's queue of started activities; it is null if the tap
		// started nothing.
		return shadowOf(screen).getNextStartedActivity();
	}

	private static String rowText(PinterestListView list, int i, int id) {
		// Builds a fresh row view from the adapter, with no view to reuse, and reads the TextView
		// with the given id.
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void headerShowsNickAndCounters() throws Exception {
		TestSupport.login("13800000001");
		MyActivity my = open(MyActivity.class);
		// The counters fill in asynchronously, so the test waits for one of them before reading
		// the rest.
		idleMainUntil(() -> text(my, R.id.user_following_num).equals("1"), 10000);
		assertEquals("小明", text(my, R.id.userNick));
		assertEquals("0", text(my, R.id.user_follower_num));
		assertEquals("1", text(my, R.id.content_count));
	}

	@Test
	public void loggedOutTapOpensLoginThenCountersLoad() throws Exception {
		MyActivity my = open(MyActivity.class);
		assertEquals("未登陆", text(my, R.id.userNick));
		((UserCenterGridView) my.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		// While logged out, grid position 0 starts LoginActivity for a result instead of its own
		// screen.
		ShadowActivity.IntentForResult login = shadowOf(my).getNextStartedActivityForResult();
		assertEquals(".activity.LoginActivity", login.intent.getComponent().getShortClassName());
		// 10003 is the request code the result is delivered back with.
		assertEquals(10003, login.requestCode);
		// The stub login happens before the result is handed back, so the screen finds a session
		// when it handles RESULT_OK.
		TestSupport.login("13800000001");
		// Delivering RESULT_OK under the same request code makes the screen load the counters for
		// the new session.
		shadowOf(my).receiveResult(login.intent, Activity.RESULT_OK, null);
		idleMainUntil(() -> text(my, R.id.user_following_num).equals("1"), 10000);
	}

	@Test
	public void gridOpensTheFourScreens() throws Exception {
		TestSupport.login("13800000001");
		MyActivity my = open(MyActivity.class);
		UserCenterGridView grid = (UserCenterGridView) my.findViewById(R.id.gridview);
		String[] screens = {".activity.MyFashionActivity", ".activity.MyOrdersActivity", ".activity.MyCouponActivity",
				".activity.MyEarnMoneyActivity"};
		for (int i = 0; i < 4; i++) {
			// The grid positions open the four screens in the order of the array.
			grid.performItemClick(null, i, i);
			assertEquals(screens[i], shadowOf(my).getNextStartedActivity().getComponent().getShortClassName());
		}
	}

	@Test
	public void headerLinksOpenTheirScreens() throws Exception {
		TestSupport.login("13800000001");
		MyActivity my = open(MyActivity.class);
		// click from SettingJobsTest clicks the view and returns the short class name of the
		// screen it started.
		assertEquals(".activity.SettingActivity", click(my, R.id.setting_image));
		assertEquals(".activity.MyFollowsActivity", click(my, R.id.followers_container));
		assertEquals(".activity.MyFunsActivity", click(my, R.id.following_container));
		assertEquals(".activity.MyPostsActivity", click(my, R.id.posts_container));
		assertEquals(".activity.ShowPushMessageActivity", click(my, R.id.push_message_image));
	}

	@Test
	public void myProductsOpenTheirDetail() throws Exception {
		TestSupport.login("13800000001");
		MyFashionActivity fashion = open(MyFashionActivity.class);
		PinterestListView list = rows(fashion, R.id.fashion_item_list, 4);
		// Row 0 of user 1's four products is product 101.
		assertEquals(101L, tap(fashion, list, 0).getLongExtra("itemId", 0));
	}

	@Test
	public void refreshReloadsTheFirstPageAndAFailedLoadStops() throws Exception {
		TestSupport.login("13800000001");
		MyFashionActivity fashion = open(MyFashionActivity.class);
		PinterestListView list = rows(fashion, R.id.fashion_item_list, 4);
		// A copy of 101 with id 109 is added to the stub, which should make five rows after a
		// refresh.
		stub.list("products").put(new JSONObject(stub.find("products", "id", 101).toString()).put("id", 109));
		// onRefresh is called directly instead of a pull gesture.
		fashion.onRefresh();
		rows(fashion, R.id.fashion_item_list, 5);
		// From here on every products request fails in the stub, so the next page load takes the
		// error path.
		stub.route("usercenter/getProducts", req -> {
			throw new IllegalStateException("down");
		});
		loadMore(list);
		waitToast("网络错误");
		// loading comes from HomeJobsTest; the footer must stop after the failed load rather than
		// stay loading.
		assertFalse(loading(list));
	}

	@Test
	public void deleteMyDesign() throws Exception {
		TestSupport.login("13800000001");
		MyFashionActivity screen = open(MyFashionActivity.class);
		// The adapter is built and fed one row for product 106 directly, so deletion is tested
		// without loading the list first.
		MyFashionItemListAdapter adapter = new MyFashionItemListAdapter(screen, 1);
		ItemInfoDO design = new ItemInfoDO();
		design.setItemId(106L);
		ItemDataObject row = new ItemDataObject();
		row.setData(design);
		adapter.addData(Collections.singletonList(row));
		// A throwaway FrameLayout serves as the parent; pressing the delete button opens a
		// confirmation dialog.
		adapter.getView(0, null, new FrameLayout(screen)).findViewById(R.id.item_del_btn).performClick();
		// Confirming is what sends the delete request.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitToast("删除成功");
		// On success the row leaves the adapter, and the stub no longer holds product 106.
		assertEquals(0, adapter.getCount());
		assertEquals(null, stub.find("products", "id", 106));
	}

	@Test
	public void recycledDesignRowLosesThePrice() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		ItemInfoDO priced = new ItemInfoDO(), unpriced = new ItemInfoDO();
		// Only the first item has a price, so binding it first and then reusing its view for the
		// second shows whether the price is cleared.
		priced.setPrice("59.00");
		MyFashionItemListAdapter adapter = new MyFashionItemListAdapter(screen, 1);
		adapter.addData(items(priced, unpriced));
		View row = adapter.getView(0, null, new FrameLayout(screen));
		// The row built for the priced item is passed back as the view to reuse for the unpriced
		// one.
		adapter.getView(1, row, new FrameLayout(screen));
		assertEquals("", ((TextView) row.findViewById(R.id.item_price)).getText().toString());
	}

	@Test
	public void itemTraceListsViewedProducts() throws Exception {
		TestSupport.login("13800000001");
		MyItemTraceActivity trace = open(MyItemTraceActivity.class);
		assertEquals(2, rows(trace, R.id.item_list_trace, 2).getAdapter().getCount());
	}

	@Test
	public void refreshReloadsTheFirstPageAndAFailedPageIsAskedAgain() throws Exception {
		TestSupport.login("13800000001");
		MyItemTraceActivity trace = open(MyItemTraceActivity.class);
		PinterestListView list = rows(trace, R.id.item_list_trace, 2);
		// A new trace of item 105 for user 1 should give a third row after a refresh.
		stub.list("item_traces").put(new JSONObject().put("userId", 1).put("itemId", 105));
		trace.onRefresh();
		rows(trace, R.id.item_list_trace, 3);
		List<String> asked = Collections.synchronizedList(new ArrayList<String>());
		// Each query now records the page it asked for, read from extrasJsonParams, and then
		// fails.
		stub.route("openApi/useritems/query", req -> {
			asked.add(new JSONObject(req.param("extrasJsonParams")).getString("page"));
			throw new IllegalStateException("down");
		});
		loadMore(list);
		// Waiting for loading to stop lets the second loadMore start a request of its own.
		idleMainUntil(() -> asked.size() == 1 && !loading(list), 10000);
		loadMore(list);
		idleMainUntil(() -> asked.size() == 2 && !loading(list), 10000);
		// Both requests ask for page 2: a failed page is not counted as loaded, so the next
		// attempt asks for it again.
		assertEquals("[2, 2]", asked.toString());
	}

	@Test
	public void balanceOpensTheEarnings() throws Exception {
		TestSupport.login("13800000001");
		MyEarnMoneyActivity money = open(MyEarnMoneyActivity.class);
		// The balance label shows 60.00 once the earnings reply is in.
		idleMainUntil(() -> text(money, R.id.all_money).equals("60.00"), 10000);
		assertEquals(".activity.GainsDetailListActivity", click(money, R.id.all_money));
	}

	@Test
	public void withdrawTheBalance() throws Exception {
		TestSupport.login("13800000001");
		MyEarnMoneyActivity money = open(MyEarnMoneyActivity.class);
		idleMainUntil(() -> text(money, R.id.all_money).equals("60.00"), 10000);
		// The withdrawal asks for the whole balance shown.
		click(money, R.id.s_q_money);
		waitToast("申请提现成功");
		// The stub records one withdrawal of 60.
		assertEquals(60.0, stub.seed.getJSONArray("withdrawals").getJSONObject(0).getDouble("amount"), 0.001);
		// A second screen reloads the balance, which is now 0.00.
		MyEarnMoneyActivity again = open(MyEarnMoneyActivity.class);
		idleMainUntil(() -> text(again, R.id.all_money).equals("0.00"), 10000);
		click(again, R.id.s_q_money);
		// The zero balance is refused on the click itself, so the toast is read without waiting.
		assertEquals("金额必须大于0", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void gainsListsTheSales() throws Exception {
		TestSupport.login("13800000001");
		GainsDetailListActivity gains = open(GainsDetailListActivity.class);
		// Two sales rows; row 0's buyer label and order number are checked from freshly built row
		// views.
		PinterestListView list = rows(gains, R.id.my_posts_items, 2);
		assertEquals("买家:小红", rowText(list, 0, R.id.buyer_txt));
		assertEquals("E20160501001", rowText(list, 0, R.id.g_order_id_text));
		// the rows of my_posts_fragment's lists take the full width: one column
		View row = list.getChildAt(list.getHeaderViewsCount());
		// A row has a width only after layout, so the test waits for it.
		idleMainUntil(() -> row.getWidth() > 0, 10000);
		// The row's width equals the list's width minus its side padding, so the list lays out a
		// single column.
		assertEquals(list.getWidth() - list.getPaddingLeft() - list.getPaddingRight(), row.getWidth());
	}

	@Test
	public void recycledGainsRowShowsItsTitleNotTheLastPicture() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		GainsDO untitled = new GainsDO(), titled = new GainsDO();
		// Both sales share date, count and buyer; only the product title differs.
		for (GainsDO sale : new GainsDO[] { untitled, titled }) {
			sale.setOrderTime("2016-05-01");
			sale.setProductNum(1);
			sale.setBuyerName("小红");
		}
		titled.setProductTitle("星空T恤");
		MyGainsListAdapter adapter = new MyGainsListAdapter(screen, 1);
		adapter.addData(items(untitled, titled));
		// The row view returned by CircleJobsTest.recycle, given the picture view's id, must still
		// show the titled sale's name.
		View title = recycle(screen, adapter, R.id.g_product_img).findViewById(R.id.g_product_name);
		assertEquals(View.VISIBLE, title.getVisibility());
	}

	@Test
	public void gainsListedOnceAfterARecreation() throws Exception {
		TestSupport.login("13800000001");
		ActivityController<GainsDetailListActivity> controller = Robolectric.buildActivity(GainsDetailListActivity.class).setup();
		rows(controller.get(), R.id.my_posts_items, 2);
		controller.recreate();
		rows(controller.get(), R.id.my_posts_items, 2);
		// After recreation the list holds two rows again under a single fragment, so the restored
		// screen did not add a second list.
		assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
	}

	@Test
	public void followsOpenTheUsersProducts() throws Exception {
		// Logs in as user 2, whose one follow is user 1.
		TestSupport.login("13800000002");
		MyFollowsActivity follows = open(MyFollowsActivity.class);
		PinterestListView list = rows(follows, R.id.my_posts_items, 1);
		assertEquals("小明", rowText(list, 0, R.id.friendNick));
		// Tapping the row opens that user's products, with the user as the "productUserDO" extra.
		assertEquals("小明", ((UserDO) tap(follows, list, 0).getSerializableExtra("productUserDO")).getNick());
	}

	@Test
	public void fansAreListed() throws Exception {
		TestSupport.login("13800000001");
		MyFunsActivity fans = open(MyFunsActivity.class);
		assertEquals("小红", rowText(rows(fans, R.id.my_posts_items, 1), 0, R.id.friendNick));
	}

	@Test
	public void recreatedScreenShowsOneList() throws Exception {
		TestSupport.login("13800000001");
		// Each screen is built, recreated and must hold one fragment; the class name labels a
		// failing assertion.
		for (Class<? extends FragmentActivity> screen : Arrays.asList(MyFollowsActivity.class, MyFunsActivity.class,
				MyFriendsActivity.class))
			assertEquals(screen.getName(), 1, Robolectric.buildActivity(screen).setup().recreate().get()
					.getSupportFragmentManager().getFragments().size());
	}

	@Test
	public void friendsAreListed() throws Exception {
		TestSupport.login("13800000001");
		MyFriendsActivity friends = open(MyFriendsActivity.class);
		PinterestListView list = rows(friends, R.id.my_posts_items, 1);
		assertEquals("小红", rowText(list, 0, R.id.friendNick));
		// The three counter texts are joined with spaces so they are checked in one assertion.
		assertEquals("粉丝:0 作品:4 动态:1", rowText(list, 0, R.id.funs_count) + " "
				+ rowText(list, 0, R.id.product_count) + " " + rowText(list, 0, R.id.dy_count));
	}

	@Test
	public void recycledFriendRowShowsItsDescriptionNotTheLastAvatar() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		// Only the second user has a description, so a reused row must show it again rather than
		// stay in the first user's state.
		UserDO bare = new UserDO(), described = new UserDO();
		bare.setNick("小明");
		described.setNick("小红");
		described.setUsinAbstract("喜欢逛圈子");
		MyFriendsListAdapter adapter = new MyFriendsListAdapter(screen, 1);
		adapter.addData(items(bare, described));
		TextView desc = (TextView) recycle(screen, adapter, R.id.friendImage).findViewById(R.id.friendDesc);
		// The description must be visible and carry the second user's own text.
		assertEquals(View.VISIBLE, desc.getVisibility());
		assertEquals("喜欢逛圈子", desc.getText().toString());
	}

	@Test
	public void myPostsOpenTheirDetail() throws Exception {
		TestSupport.login("13800000002");
		MyPostsActivity posts = open(MyPostsActivity.class);
		PinterestListView list = rows(posts, R.id.my_posts_items, 1);
		// The only post of user 2 opens with id 301 as the "postDo" extra.
		assertEquals(301L, ((PostDO) tap(posts, list, 0).getSerializableExtra("postDo")).getId());
	}

	@Test
	public void offlineRefreshStopsAndRefreshShowsTheListsAnew() throws Exception {
		TestSupport.login("13800000002");
		// 小红 has no fans yet: wait for the empty first page
		MyFunsActivity funs = open(MyFunsActivity.class);
		// The no-more-data toast shows that the empty page arrived, so the zero-row wait below
		// cannot pass before loading.
		waitToast("没有更多数据了");
		PinterestListView fans = rows(funs, R.id.my_posts_items, 0);
		PinterestListView follows = rows(open(MyFollowsActivity.class), R.id.my_posts_items, 1);
		PinterestListView posts = rows(open(MyPostsActivity.class), R.id.my_posts_items, 1);
		// Offline, a pull-down on follows must stop its spinner instead of waiting forever.
		NetworkInfo wifi = HomeJobsTest.network(null);
		HomeJobsTest.drag(follows, 10000);
		assertFalse(HomeJobsTest.spinning(follows));
		HomeJobsTest.network(wifi);
		// 小红 stops following 小明, he follows her, her post goes
		JSONObject follow = stub.find("follows", "userId", 2);
		// The follow record is turned around: user 1 now follows user 2, so user 2 gains a fan and
		// loses her only follow.
		follow.put("userId", 1).put("focusUserId", 2);
		// User 2's post is removed from the stub's posts.
		StubServer.remove(stub.list("posts"), stub.find("posts", "userid", 2));
		for (PinterestListView list : new PinterestListView[] {fans, follows, posts})
			HomeJobsTest.drag(list, 10000);
		// All three refreshed lists show the changed records: one fan, no follows and no posts.
		idleMainUntil(() -> fans.getAdapter().getCount() == 1 && follows.getAdapter().getCount() == 0
				&& posts.getAdapter().getCount() == 0, 10000);
	}

	@Test
	public void aUsersProducts() throws Exception {
		UserDO user = new UserDO();
		user.setUserId("2");
		user.setNick("小红");
		UserProductListActivity products = Robolectric.buildActivity(UserProductListActivity.class,
				new Intent().putExtra("productUserDO", user)).setup().get();
		assertEquals("小红", text(products, R.id.by_header_txt));
		PinterestListView list = rows(products, R.id.fashion_item_list, 3);
		assertEquals(".activity.ItemDetailActivity", tap(products, list, 0).getComponent().getShortClassName());
		// a pull-down reloads page 1 in place of the rows
		stub.find("products", "id", 103).put("up_state", 0);
		// Product 103 was just taken off the shelf (up_state 0), so the refreshed first page has
		// two rows instead of three.
		products.onRefresh();
		rows(products, R.id.fashion_item_list, 2);
	}

	/**
	 * The profile's name is filled only when the user reply arrives, so a non-empty name ends the
	 * wait.
	 */
	private ShowUserInfoActivity profileOf(long userId) throws Exception {
		ShowUserInfoActivity profile = Robolectric.buildActivity(ShowUserInfoActivity.class,
				new Intent().putExtra("showPostUser", userId)).setup().get();
		idleMainUntil(() -> text(profile, R.id.name).length() > 0, 10000);
		return profile;
	}

	@Test
	public void anotherUsersProfile() throws Exception {
		ShowUserInfoActivity profile = profileOf(2);
		assertEquals("小红", text(profile, R.id.name));
		assertEquals("喜欢逛圈子", text(profile, R.id.des));
		// Viewing another user's profile with no one logged in, the push-message button is hidden.
		assertEquals(View.GONE, profile.findViewById(R.id.btnSendPushMessage).getVisibility());
	}

	@Test
	public void addFriend() throws Exception {
		TestSupport.login("13800000001");
		// Emptying the friends list makes sure user 2 is not already a friend of user 1.
		stub.seed.put("friends", new JSONArray());
		ShowUserInfoActivity profile = profileOf(2);
		click(profile, R.id.btnSendMessage);
		waitToast("发送请求成功,等待对方确认");
		// The stub stores an application from user 1 naming user 2 as the friend.
		assertEquals("2", stub.find("friend_applies", "userId", 1).get("friendId").toString());
		// The button is disabled once the request has been sent.
		assertFalse(profile.findViewById(R.id.btnSendMessage).isEnabled());
	}

	@Test
	public void addFriendBeforeAProfileIsIgnored() throws Exception {
		TestSupport.login("13800000001");
		ShowUserInfoActivity profile = Robolectric.buildActivity(ShowUserInfoActivity.class,
				new Intent().putExtra("showPostUser", 99L)).setup().get();
		// No user 99 exists, so the toast confirms the profile load failed before the click.
		waitToast("查看的用户不存在");
		click(profile, R.id.btnSendMessage);
		// No application was stored, so with no profile loaded the click sent nothing.
		assertNull(stub.find("friend_applies", "userId", 1));
	}
}
