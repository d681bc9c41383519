/*
 * Robolectric tests drive the home screen, the keyword search screens and the legacy item lists
 * against a stub server. Each test checks the text a screen shows, how many rows its lists reach
 * and which activity a tap starts. The static helpers find views, wait on the main looper through
 * TestSupport.idleMainUntil with a 5000 ms limit, and simulate taps, drags and loss of network.
 * ItemJobsTest reuses several of them. Tests that reroute a stub path or edit a stub list do so
 * before the action that sends the matching request, so only that later request sees the change.
 */
package com.selmero.tshirtdiy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.selmero.TestSupport;
import com.selmero.adapter.IndexMidItemAdapter;
import com.selmero.fragment.SearchResultMaterialFragment;
import com.selmero.model.ItemInfoDO;
import com.selmero.model.MaterialDO;
import com.selmero.model.StyleDo;
import com.selmero.tshirtdiy.R;
import com.selmero.utils.VolleySingleton;
import com.selmero.view.IndexDefaultFragmentView;
import com.selmero.widget.autoscrollpager.AutoScrollViewPager;
import com.selmero.widget.pinterest.PinterestListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import stub.StubServer;

/** The home tab and search: banner, old home tabs, material lists, keyword search, legacy lists. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
	/**
	 * The stub whose routes and JSON lists each test reads or edits; `list`, `find`, `route` and
	 * `reset` work on it.
	 */
	private StubServer stub;

	@Before
	public void setUp() throws Exception {
		// Taken fresh before every test, so each test starts from what TestSupport.stub() hands
		// back.
		stub = TestSupport.stub();
	}

	static String text(Activity activity, int id) {
		// Throws if the id is missing from the activity or the view is not a TextView, so a layout
		// change shows up as an exception here.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The word laid over an image-only control. */
	static String wordOn(View control) {
		// Relies on the layout putting the label at index 1 of the control's parent group; any
		// other order makes the cast or the index fail.
		return ((TextView) ((ViewGroup) control.getParent()).getChildAt(1)).getText().toString();
	}

	static int rows(PinterestListView list) {
		// Counts a list with no adapter yet as 0 rows, so the waiting helpers can poll before the
		// screen has attached its adapter.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	/** Waits for the list to show n rows. */
	static PinterestListView list(View root, int id, int n) throws Exception {
		final PinterestListView list = (PinterestListView) root.findViewById(id);
		// The count must equal n exactly, so a list that jumps past n in one load never meets the
		// condition and the wait runs out.
		TestSupport.idleMainUntil(() -> rows(list) == n, 5000);
		return list;
	}

	static PinterestListView list(Activity activity, int id, int n) throws Exception {
		// Searches from the activity's content frame, so list ids in any fragment the activity
		// holds are found.
		return list(activity.findViewById(android.R.id.content), id, n);
	}

	/** Taps row i of the list as a user would and answers the screen it opens. */
	static Intent tapRow(Activity activity, PinterestListView list, int i) {
		// Header views come before the data rows, so data row i sits at headerCount + i; with one
		// header, row 0 is position 1. The child lookup assumes the first laid-out child is
		// position 0.
		int position = list.getHeaderViewsCount() + i;
		list.performItemClick(list.getChildAt(position), position, 0);
		// Takes the intent the click started, so each call consumes it; null if the tap started
		// nothing.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Waits for the banner's pages, then taps the current one. */
	static void tapBanner(AutoScrollViewPager pager, int pages) throws Exception {
		// Waits for the exact page count first, so the touch lands on a pager whose pages exist.
		TestSupport.idleMainUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == pages, 5000);
		// Both events use the same down time and the same point (5, 5), and UP comes 50 ms after
		// DOWN, so the pager gets a tap and not a swipe.
		long now = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	static void assertOpened(Class<?> screen, Intent next) {
		// Throws a NullPointerException when next is null, which is how a tap that started nothing
		// shows up.
		assertEquals(screen.getName(), next.getComponent().getClassName());
	}

	/** Asks the list for more as a tap on its footer does. */
	static void loadMore(PinterestListView list) {
		// Finds the footer's more control inside the list, so it only works once the list has its
		// footer view.
		list.findViewById(R.id.view_more_content).performClick();
	}

	/** Whether the list's load-more indicator still runs. */
	static boolean loading(PinterestListView list) {
		// The footer progress bar stays visible while a load-more request is out; tests poll this
		// until it hides.
		return list.findViewById(R.id.pinterest_list_footer_progressbar).getVisibility() == View.VISIBLE;
	}

	/** Taps tab i of the tab row in this group and runs the fragment change. */
	static void tab(FragmentActivity activity, int group, int i) {
		((ViewGroup) ((ViewGroup) activity.findViewById(group)).getChildAt(0)).getChildAt(i).performClick();
		// The tab row is the group's first child and tab i is its i-th child. The click only
		// schedules the fragment change, so pending transactions run here before the test reads
		// the fragment manager.
		activity.getSupportFragmentManager().executePendingTransactions();
	}

	/** The tags of the tab fragments shown (not hidden). */
	static String shownTabs(FragmentActivity activity) {
		// Tags are joined in the manager's order with no separator, so "1" means only the fragment
		// tagged "1" is visible; a fragment with no tag adds "null".
		StringBuilder tags = new StringBuilder();
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
			if (!fragment.isHidden())
				tags.append(fragment.getTag());
		return tags.toString();
	}

	static FragmentActivity host(android.support.v4.app.Fragment fragment) {
		// setup() takes the bare host through create, start and resume. commitNow then attaches
		// the fragment at once, so fragment.getView() is usable as soon as this returns.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		return host;
	}

	/** Drags the list by dy and lets go: down (dy > 0) at the top asks for a refresh, up at the bottom for more. */
	static void drag(View list, int dy) {
		long t = SystemClock.uptimeMillis();
		// A downward drag starts at y = 10 and ends at 10 + dy. An upward one starts at 10 - dy
		// and ends at 10; with dy = -10000 that is 10010 down to 10, so every y stays positive.
		int y = dy > 0 ? 10 : 10 - dy;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		// Six MOVE steps 50 ms apart, each adding a sixth of dy with integer division; for dy =
		// 10000 the offsets are 1666, 3333, 5000, 6666, 8333, 10000.
		for (int i = 1; i <= 6; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, 50, y + dy * i / 6, 0));
		// UP comes 400 ms after DOWN at the final point, which releases the pull the moves built
		// up.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 50, y + dy, 0));
	}

	/** Whether the list's refresh header or load-more footer still turns. */
	static boolean spinning(View list) {
		// True while either end of the list shows its progress bar, so tests use it to check that
		// a refresh or a load-more has stopped.
		return list.findViewById(R.id.pinterest_list_header_progressbar).getVisibility() == View.VISIBLE
				|| list.findViewById(R.id.pinterest_list_footer_progressbar).getVisibility() == View.VISIBLE;
	}

	/** Sets the device's network (null: none) and answers the one it had. */
	static NetworkInfo network(NetworkInfo info) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The previous network is returned so the test can restore it; passing null leaves the
		// device with no active network.
		NetworkInfo had = cm.getActiveNetworkInfo();
		// Robolectric's shadow changes what getActiveNetworkInfo answers for the app from now on.
		shadowOf(cm).setActiveNetworkInfo(info);
		return had;
	}

	/**
	 * Opens a screen and leaves it at once, before the server's slow reply to path (data) comes, then waits until
	 * the replies it asked for have come.
	 */
	static void leaveBeforeReplies(StubServer stub, String path, Object data, int replies,
			Supplier<ActivityController<?>> open) throws Exception {
		// Replaces the route so the reply comes 1000 ms late, giving the screen time to be
		// destroyed before its data arrives.
		stub.route(path, req -> {
			Thread.sleep(1000);
			return StubServer.desOk(data);
		});
		AtomicInteger done = new AtomicInteger();
		// Counts every request the shared Volley queue reports finished, whatever its path, so
		// replies counts all the screen's requests and not only the slow one.
		RequestQueue.RequestFinishedListener<Object> listener = request -> done.incrementAndGet();
		RequestQueue queue = VolleySingleton.getInstance().getRequestQueue();
		queue.addRequestFinishedListener(listener);
		// Opens the screen, then pauses, stops and destroys it at once while the slow request is
		// still out.
		open.get().pause().stop().destroy();
		// The test passes if late replies reach the destroyed screen without throwing; it waits
		// for at least the given number of finished requests.
		TestSupport.idleMainUntil(() -> done.get() >= replies, 5000);
		// The queue is a singleton, so the listener is removed here or it would keep counting in
		// later tests.
		queue.removeRequestFinishedListener(listener);
	}

	@Test
	public void titleAndBannerOfTheAdList() throws Exception {
		IndexActivity activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
		assertEquals("首页", text(activity, R.id.index_header_title_txt));
		AutoScrollViewPager pager = (AutoScrollViewPager) activity.findViewById(R.id.auto_scroll_view_pager);
		// The banner's adapter is set only after its reply, so the page count is read once it
		// exists; the stub holds three banner entries.
		TestSupport.idleMainUntil(() -> pager.getAdapter() != null, 5000);
		assertEquals(3, pager.getAdapter().getCount());
	}

	@Test
	public void bannerOfAStyleOpensItsItems() throws Exception {
		IndexActivity activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
		// The tap hits the first page, which the stub ties to style 1; its StyleDo goes to the
		// items screen as the "styleDo" extra.
		tapBanner((AutoScrollViewPager) activity.findViewById(R.id.auto_scroll_view_pager), 3);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertOpened(MarketStyleItemsActivity.class, next);
		StyleDo style = (StyleDo) next.getSerializableExtra("styleDo");
		assertEquals("1", style.getStyleId());
		assertEquals("圆领T恤", style.getStyleName());
	}

	@Test
	public void keywordOpensTheResults() {
		SearchResultKeyWordActivity activity = Robolectric.buildActivity(SearchResultKeyWordActivity.class).setup().get();
		((TextView) activity.findViewById(R.id.search_key_words)).setText("风景");
		assertEquals("搜索", wordOn(activity.findViewById(R.id.search_button)));
		activity.findViewById(R.id.search_button).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertOpened(SearchResultSortActivity.class, next);
		assertEquals("风景", next.getStringExtra("title"));
		assertEquals("风景", next.getStringExtra("keyword"));
	}

	@Test
	public void keywordResultsInThreeSortTabs() throws Exception {
		// Title and keyword are both "1", so the header shows the title and the search uses the
		// same string.
		Intent intent = new Intent().putExtra("title", "1").putExtra("keyword", "1");
		SearchResultSortActivity activity = Robolectric.buildActivity(SearchResultSortActivity.class, intent).setup().get();
		assertEquals("1", text(activity, R.id.by_header_txt));
		// 推荐 lists the type 2 materials (风景) holding the keyword, 新品 the type 1 ones (卡通)
		PinterestListView recommended = list(activity.findViewById(R.id.search_fragment_content), R.id.search_items, 1);
		ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.search_sort_type_group)).getChildAt(0);
		// The tab at index 2 adds a second fragment on its first tap, so the test waits for two
		// fragments before reading the new tab's view.
		tabs.getChildAt(2).performClick();
		TestSupport.idleMainUntil(() -> activity.getSupportFragmentManager().getFragments().size() == 2, 5000);
		View newTab = activity.getSupportFragmentManager().getFragments().get(1).getView();
		list(newTab, R.id.search_items, 2);
		// The first tab's list still has one row, so the second tab's load did not touch it.
		assertEquals(1, rows(recommended));
	}

	@Test
	public void oldHomeTypePicksTheTab() throws Exception {
		// The "type" extra chooses which tab the screen opens on.
		IndexActivity_Bak activity = Robolectric.buildActivity(IndexActivity_Bak.class,
				new Intent().putExtra("type", 1)).setup().get();
		assertEquals("首页", text(activity, R.id.index_header_title_txt));
		// type 1 opens 新品: the type 1 materials
		list(activity.findViewById(R.id.index_fragment_content), R.id.search_items, 10);
	}

	@Test
	public void oldHomeKeepsItsTabWhenRecreated() throws Exception {
		ActivityController<IndexActivity_Bak> controller = Robolectric.buildActivity(IndexActivity_Bak.class).setup();
		tab(controller.get(), R.id.index_sort_type_group, 1);
		// recreate() rebuilds the activity from its saved state, and the selected tab has to
		// survive that.
		controller.recreate();
		assertEquals("1", shownTabs(controller.get()));
		tab(controller.get(), R.id.index_sort_type_group, 0);
		assertEquals("0", shownTabs(controller.get()));
		// Exactly two fragments after switching back, so the recreated screen reused the saved
		// fragments and did not add copies.
		assertEquals(2, controller.get().getSupportFragmentManager().getFragments().size());
	}

	@Test
	public void oldHomeBannerAndAdSlots() throws Exception {
		IndexActivity_Bak activity = Robolectric.buildActivity(IndexActivity_Bak.class).setup().get();
		IndexDefaultFragmentView view = (IndexDefaultFragmentView) activity.findViewById(R.id.items);
		AutoScrollViewPager pager = (AutoScrollViewPager) view.getBannerView().findViewById(R.id.auto_scroll_view_pager);
		// Both the banner adapter and the second ad slot come from separate replies, so the wait
		// covers both before asserting.
		TestSupport.idleMainUntil(() -> pager.getAdapter() != null && view.getIndexAdViewList().get(1).getVisibility() == View.VISIBLE, 5000);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(View.VISIBLE, view.getIndexAdViewList().get(0).getVisibility());
	}

	@Test
	public void oldHomeBannerRestsWhileTheScreenIsAway() throws Exception {
		ActivityController<IndexActivity_Bak> screen = Robolectric.buildActivity(IndexActivity_Bak.class).setup();
		IndexDefaultFragmentView view = (IndexDefaultFragmentView) screen.get().findViewById(R.id.items);
		AutoScrollViewPager pager = (AutoScrollViewPager) view.getBannerView().findViewById(R.id.auto_scroll_view_pager);
		TestSupport.idleMainUntil(() -> pager.getAdapter() != null, 5000);
		// While paused, four seconds of main-looper time must leave the banner on page 0. After
		// resume the same four seconds must move it to page 1.
		screen.pause();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(0, pager.getCurrentItem());
		screen.resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void oldHomeLeftBeforeItsReplies() throws Exception {
		// banner, ad slots, product strip (slow), materials
		leaveBeforeReplies(stub, "diyproduct/getProductInfo", new JSONObject().put("list", new JSONArray()), 4,
				() -> Robolectric.buildActivity(IndexActivity_Bak.class).setup());
	}

	@Test
	public void oldHomeMoreOfflineThenRefresh() throws Exception {
		// 22 landscape materials: pages of 20
		JSONObject landscape = stub.find("materials", "mate_id", 721);
		for (int i = 0; i < 20; i++)
			stub.list("materials").put(new JSONObject(landscape.toString()).put("mate_id", String.valueOf(900 + i)));
		IndexActivity_Bak activity = Robolectric.buildActivity(IndexActivity_Bak.class).setup().get();
		PinterestListView list = list(activity.findViewById(R.id.index_fragment_content), R.id.items, 20);
		// Offline, pulling up at the bottom must not leave a spinner turning.
		NetworkInfo wifi = network(null);
		drag(list, -10000);
		assertFalse(spinning(list));
		// back online, more still brings page 2
		network(wifi);
		drag(list, -10000);
		// 22 rows means page two was appended after page one's 20.
		TestSupport.idleMainUntil(() -> rows(list) == 22, 5000);
		// a refresh shows page 1 anew under its time row
		StubServer.remove(stub.list("materials"), landscape);
		drag(list, 10000);
		TestSupport.idleMainUntil(() -> rows(list) == 21, 5000);
		assertFalse(spinning(list));
	}

	@Test
	public void oldHomeMaterialsOpenTheirDetail() throws Exception {
		IndexActivity_Bak activity = Robolectric.buildActivity(IndexActivity_Bak.class).setup().get();
		PinterestListView list = list(activity.findViewById(R.id.index_fragment_content), R.id.items, 2);
		// Row 0 is the first landscape material, and its MaterialDO goes to the detail screen as
		// "materialDO".
		Intent next = tapRow(activity, list, 0);
		assertOpened(ItemMaterialDetailActivity.class, next);
		assertEquals("风景1", ((MaterialDO) next.getSerializableExtra("materialDO")).getMateName());
	}

	@Test
	public void oldHomeProductStrip() throws Exception {
		IndexActivity_Bak activity = Robolectric.buildActivity(IndexActivity_Bak.class).setup().get();
		IndexDefaultFragmentView view = (IndexDefaultFragmentView) activity.findViewById(R.id.items);
		GridView strip = (GridView) view.getIndexHorizItemListView().findViewById(R.id.index_horiz_item_listView);
		TestSupport.idleMainUntil(() -> strip.getAdapter() != null, 5000);
		// The stub's product list fills the strip with six entries.
		assertEquals(6, strip.getAdapter().getCount());
	}

	@Test
	public void materialsByKeywordOpenTheirDetail() throws Exception {
		android.os.Bundle args = new android.os.Bundle();
		// Sort type -100 together with a keyword makes the fragment search by keyword; the two
		// matching materials fill the list.
		args.putInt(SearchResultMaterialFragment.SORT_TYPE_TAG, -100);
		args.putString(SearchResultMaterialFragment.KEY_WORD_TAG, "风景");
		SearchResultMaterialFragment fragment = SearchResultMaterialFragment.newInstance(args);
		FragmentActivity host = host(fragment);
		PinterestListView list = list(fragment.getView(), R.id.search_items, 2);
		// Row 1 is material 722, so the tap passes the row's own MaterialDO and not that of a
		// neighbouring row.
		Intent next = tapRow(host, list, 1);
		assertOpened(ItemMaterialDetailActivity.class, next);
		assertEquals("722", ((MaterialDO) next.getSerializableExtra("materialDO")).getMateId());
	}

	@Test
	public void failedMoreAndOfflineRefreshStopThenRefreshShowsPageOne() throws Exception {
		android.os.Bundle args = new android.os.Bundle();
		args.putInt(SearchResultMaterialFragment.SORT_TYPE_TAG, -100);
		args.putString(SearchResultMaterialFragment.KEY_WORD_TAG, "风景");
		SearchResultMaterialFragment fragment = SearchResultMaterialFragment.newInstance(args);
		host(fragment);
		PinterestListView list = list(fragment.getView(), R.id.search_items, 2);
		// Every later material request now gets a 500, so the load-more must show the error toast
		// and stop its spinner.
		stub.route("material/getMaterialByType", req -> StubServer.desFail(500, "服务器错误"));
		drag(list, -10000);
		CircleJobsTest.waitToast("获取商品失败,你的网络不给力哟");
		assertFalse(spinning(list));
		// A refresh pulled with no network must stop without spinning.
		NetworkInfo wifi = network(null);
		drag(list, 10000);
		assertFalse(spinning(list));
		network(wifi);
		// After the network returns, the stub's routes are reset and 721 removed, so the next
		// refresh should list only 722.
		stub.reset();
		StubServer.remove(stub.list("materials"), stub.find("materials", "mate_id", 721));
		drag(list, 10000);
		// One row means the refresh replaced the earlier rows instead of adding to them.
		TestSupport.idleMainUntil(() -> rows(list) == 1, 5000);
	}

	@Test
	public void midItemsOfACategoryAndSearch() throws Exception {
		IndexMidItemsActivity activity = Robolectric.buildActivity(IndexMidItemsActivity.class,
				new Intent().putExtra("index_mid_category_id", 1).putExtra("brand_name", "衣画")).setup().get();
		// The first data row follows the list's headers, hence the header count as index.
		PinterestListView list = list(activity, R.id.baoyou_item_list, 2);
		View first = list.getChildAt(list.getHeaderViewsCount());
		assertEquals("￥29.90", ((TextView) first.findViewById(R.id.index_mid_promotionPrice)).getText().toString());
		assertEquals("￥59.00", ((TextView) first.findViewById(R.id.index_mid_ItemPrice)).getText().toString());
		assertEquals("已有128人购买", ((TextView) first.findViewById(R.id.item_volume)).getText().toString());
		// The screen's search control opens the keyword search screen.
		activity.findViewById(R.id.my_mid_search).performClick();
		assertOpened(SearchResultKeyWordActivity.class, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void recycledMidItemRowShowsItsOwnPriceAndBuyers() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		// One item has only a price and the other only monthly sales, so any state left over from
		// the first binding would show on the reused row.
		ItemInfoDO priced = new ItemInfoDO(), sold = new ItemInfoDO();
		priced.setPrice("29.90");
		sold.setMonthlySales(128);
		IndexMidItemAdapter adapter = new IndexMidItemAdapter(screen, 1);
		adapter.addData(CircleJobsTest.items(priced, sold));
		View row = adapter.getView(0, null, new FrameLayout(screen));
		// Passing the first row as convertView makes the adapter rebind the same view for item 1.
		adapter.getView(1, row, new FrameLayout(screen));
		// The reused row must clear the promotion price the first item set and show the buyers
		// line for 128 sales.
		assertEquals("", ((TextView) row.findViewById(R.id.index_mid_promotionPrice)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.item_volume).getVisibility());
	}

	@Test
	public void midItemsRefreshReloadsTheFirstPageAndAFailedLoadStops() throws Exception {
		IndexMidItemsActivity activity = Robolectric.buildActivity(IndexMidItemsActivity.class,
				new Intent().putExtra("index_mid_category_id", 1).putExtra("brand_name", "衣画")).setup().get();
		PinterestListView list = list(activity, R.id.baoyou_item_list, 2);
		// Appends a copy of the second mid item with id 4, so a refresh that reloads the first
		// page shows three rows.
		stub.list("midItems").put(new JSONObject(stub.list("midItems").getJSONObject(1).toString()).put("id", 4));
		activity.onRefresh();
		list(activity, R.id.baoyou_item_list, 3);
		// The reroute comes after the refresh, so only the next load-more gets the 500.
		stub.route("openApi/index/getMidItems", req -> StubServer.desFail(500, "服务器异常"));
		loadMore(list);
		// The indicator turns on as soon as the footer is tapped and has to turn off once the
		// failed reply is handled.
		assertTrue(loading(list));
		TestSupport.idleMainUntil(() -> !loading(list), 5000);
	}

	@Test
	public void baoyouItemsOpenTheirPage() throws Exception {
		Item99baoyouActivity activity = Robolectric.buildActivity(Item99baoyouActivity.class).setup().get();
		PinterestListView list = list(activity, R.id.baoyou_item_list, 3);
		// Row 1 is the second item; its title and its page URL under the stub's base go to the web
		// view screen.
		Intent next = tapRow(activity, list, 1);
		assertOpened(ItemWebviewActivity.class, next);
		assertEquals("9.9包邮手机壳", next.getStringExtra("title"));
		assertEquals(stub.url + "m/baoyou/2.html", next.getStringExtra("url"));
	}

	@Test
	public void baoyouItemsRefreshReloadsTheFirstPageAndAFailedLoadStops() throws Exception {
		Item99baoyouActivity activity = Robolectric.buildActivity(Item99baoyouActivity.class).setup().get();
		PinterestListView list = list(activity, R.id.baoyou_item_list, 3);
		// Appends a copy of the first item, so the refreshed first page has four rows.
		stub.list("baoyouItems").put(new JSONObject(stub.list("baoyouItems").getJSONObject(0).toString()));
		activity.onRefresh();
		list(activity, R.id.baoyou_item_list, 4);
		// This route throws inside the stub rather than returning an error reply, testing a second
		// kind of failed load.
		stub.route("openApi/item/get99BaoYouItems", req -> {
			throw new IllegalStateException("down");
		});
		loadMore(list);
		assertTrue(loading(list));
		TestSupport.idleMainUntil(() -> !loading(list), 5000);
	}

	@Test
	public void webviewShowsTitleAndPage() {
		Intent intent = new Intent().putExtra("title", "9.9包邮手机壳").putExtra("url", stub.url + "m/baoyou/2.html");
		ItemWebviewActivity activity = Robolectric.buildActivity(ItemWebviewActivity.class, intent).setup().get();
		assertEquals("9.9包邮手机壳", text(activity, R.id.by_header_txt));
		assertEquals(stub.url + "m/baoyou/2.html",
				shadowOf((android.webkit.WebView) activity.findViewById(R.id.item_webview)).getLastLoadedUrl());
		activity.findViewById(R.id.item_by_top_back_btn).performClick();
		// The back button finishes the screen.
		assertTrue(activity.isFinishing());
	}
}
