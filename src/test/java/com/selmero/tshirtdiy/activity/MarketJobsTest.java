/*
 * Exercises the market screen and the style-items screen in Robolectric against a stub server,
 * which several tests edit while the app runs. The list, drag, banner-tap, row-tap and network
 * helpers come from HomeJobsTest. Two local helpers wait for a header's style strip and simulate a
 * short vertical drag with raw touch events. Tests cover the three tabs and their fragments across
 * recreation, banners, the style strip, the product lists per type, cancelling touches on header
 * views, offline loading followed by a refresh, and a style's own screen.
 */
package com.selmero.tshirtdiy.activity;

import static com.selmero.tshirtdiy.activity.HomeJobsTest.assertOpened;
import static com.selmero.tshirtdiy.activity.HomeJobsTest.drag;
import static com.selmero.tshirtdiy.activity.HomeJobsTest.list;
import static com.selmero.tshirtdiy.activity.HomeJobsTest.network;
import static com.selmero.tshirtdiy.activity.HomeJobsTest.rows;
import static com.selmero.tshirtdiy.activity.HomeJobsTest.spinning;
import static com.selmero.tshirtdiy.activity.HomeJobsTest.tapBanner;
import static com.selmero.tshirtdiy.activity.HomeJobsTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.selmero.TestSupport;
import com.selmero.app.EhuaApplication;
import com.selmero.fragment.MarketIndexActivityFragment;
import com.selmero.fragment.MarketIndexNewProductFragment;
import com.selmero.fragment.MarketStyleItemsFragment;
import com.selmero.model.StyleDo;
import com.selmero.tshirtdiy.R;
import com.selmero.view.MarketIndexFragemtView;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stub.StubServer;

/** The market tab: recommended, activity and new-product tabs, a style's products. */
@RunWith(RobolectricTestRunner.class)
public class MarketJobsTest {
	/**
	 * Kept so tests can add, find and edit the stub's records between requests.
	 */
	private StubServer stub;

	@Before
	public void setUp() throws Exception {
		stub = TestSupport.stub();
	}

	private MarketIndexActivity market() {
		return Robolectric.buildActivity(MarketIndexActivity.class).setup().get();
	}

	/** The style strip of a market list header, once the styles have arrived. */
	private GridView styles(View view) throws Exception {
		// The strip sits in the list header, and its adapter is set only once the styles reply
		// arrives, so the helper waits on the adapter rather than reading an empty strip.
		GridView strip = (GridView) view.findViewById(R.id.market_style_listView);
		TestSupport.idleMainUntil(() -> strip.getAdapter() != null, 5000);
		return strip;
	}

	/** A finger put down on a child of the list, dragged 60 px down and lifted; then a while passes. */
	private static void dragDown(View list, View child) {
		// at receives the list's window position and from receives the child's; their difference
		// places the touch in the list's own coordinates, which dispatchTouchEvent expects.
		int[] at = new int[2], from = new int[2];
		list.getLocationInWindow(at);
		child.getLocationInWindow(from);
		// Example: list at (0,100) and child at (20,300) sized 200x80 give x = 20 + 100 = 120 and
		// y = 200 + 40 = 240, the child's centre.
		float x = from[0] - at[0] + child.getWidth() / 2f, y = from[1] - at[1] + child.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < actions.length; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], x, y + Math.min(i, 2) * 30, 0));
		// Four seconds of looper time let scrolling, auto-scrolling banners and delayed callbacks
		// run before the caller checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
	}

	private ActivityController<MarketStyleItemsActivity> styleItems() {
		// Only the id and the name are set; the screen gets this object as its serializable
		// "styleDo" extra.
		StyleDo style = new StyleDo();
		style.setStyleId("1");
		style.setStyleName("圆领T恤");
		return Robolectric.buildActivity(MarketStyleItemsActivity.class, new Intent().putExtra("styleDo", style)).setup();
	}

	@Test
	public void titleAndThreeTabs() throws Exception {
		MarketIndexActivity activity = market();
		assertEquals("市集", HomeJobsTest.text(activity, R.id.market_index_header_title_txt));
		// The sort group's first child holds the tab buttons; the later offline test gives their
		// order as recommended, activity and new product.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.market_index_sort_type_group)).getChildAt(0);
		tabs.getChildAt(1).performClick();
		// The click only queues the fragment transaction; executing it makes the fragment list
		// current for the checks below.
		activity.getSupportFragmentManager().executePendingTransactions();
		Fragment shown = null;
		// Visited tabs keep their fragments (three after all are shown), so the shown one is found
		// as the last fragment that is not hidden.
		for (Fragment f : activity.getSupportFragmentManager().getFragments())
			if (!f.isHidden())
				shown = f;
		assertTrue(shown instanceof MarketIndexActivityFragment);
		tabs.getChildAt(2).performClick();
		activity.getSupportFragmentManager().executePendingTransactions();
		// Three fragments after all three tabs have been visited: one per tab, none added twice.
		assertEquals(3, activity.getSupportFragmentManager().getFragments().size());
	}

	@Test
	public void tabKeptWhenRecreated() throws Exception {
		ActivityController<MarketIndexActivity> controller = Robolectric.buildActivity(MarketIndexActivity.class).setup();
		// tab and shownTabs come from HomeJobsTest; recreate() then checks that the selected tab
		// survives the saved state.
		HomeJobsTest.tab(controller.get(), R.id.market_index_sort_type_group, 1);
		controller.recreate();
		assertEquals("1", HomeJobsTest.shownTabs(controller.get()));
		HomeJobsTest.tab(controller.get(), R.id.market_index_sort_type_group, 2);
		assertEquals("2", HomeJobsTest.shownTabs(controller.get()));
		// Still three fragments after recreation and another switch, so the restored fragments are
		// reused and not added again.
		assertEquals(3, controller.get().getSupportFragmentManager().getFragments().size());
	}

	@Test
	public void bannerOpensTheAdvertisedProduct() throws Exception {
		MarketIndexActivity activity = market();
		tapBanner((AutoScrollViewPager) activity.findViewById(R.id.auto_scroll_view_pager), 2);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertOpened(ItemDetailActivity.class, next);
		// The banner's product id, 101, is carried as the long "itemId" extra.
		assertEquals(101L, next.getLongExtra("itemId", 0));
	}

	@Test
	public void leftBeforeItsReplies() throws Exception {
		// banner, products and styles (slow) of 推荐
		HomeJobsTest.leaveBeforeReplies(stub, "productclass/getAllProductClass",
				new JSONArray().put(new JSONObject().put("id", 1).put("className", "圆领T恤")), 3,
				() -> Robolectric.buildActivity(MarketIndexActivity.class).setup());
	}

	@Test
	public void styleStripOpensTheStyle() throws Exception {
		MarketIndexActivity activity = market();
		GridView strip = styles(((MarketIndexFragemtView) activity.findViewById(R.id.market_view_items)).getHorizontalListView());
		assertEquals(7, strip.getAdapter().getCount());
		// No view is passed: performItemClick calls the item listener directly with position 1 and
		// id 1.
		strip.performItemClick(null, 1, 1);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertOpened(MarketStyleItemsActivity.class, next);
		assertEquals("V领T恤", ((StyleDo) next.getSerializableExtra("styleDo")).getStyleName());
	}

	@Test
	public void recommendedProductsOpenTheirDetail() throws Exception {
		MarketIndexActivity activity = market();
		// type 2, on shelf and public: 101, 102, 103
		PinterestListView list = list(activity, R.id.market_view_items, 3);
		// Row index 2 is the third of the products listed above, 103, and the intent also carries
		// its author's id as the string "2".
		Intent next = tapRow(activity, list, 2);
		assertOpened(ItemDetailActivity.class, next);
		assertEquals(103L, next.getLongExtra("itemId", 0));
		assertEquals("2", next.getStringExtra("userId"));
	}

	@Test
	public void activityTabBannerAndProducts() throws Exception {
		MarketIndexActivity activity = market();
		((ViewGroup) ((ViewGroup) activity.findViewById(R.id.market_index_sort_type_group)).getChildAt(0)).getChildAt(1).performClick();
		// The click on tab 1 (activity) is only queued until the pending transactions are
		// executed.
		activity.getSupportFragmentManager().executePendingTransactions();
		// Index 1 is the activity tab's fragment here because the first tab's fragment was added
		// at startup.
		View tab = activity.getSupportFragmentManager().getFragments().get(1).getView();
		AutoScrollViewPager pager = (AutoScrollViewPager) tab.findViewById(R.id.auto_scroll_view_pager);
		PinterestListView list = list(tab, R.id.market_view_items, 1);
		tapBanner(pager, 1);
		assertEquals(104L, shadowOf(activity).getNextStartedActivity().getLongExtra("itemId", 0));
		// The banner page and the only row of the list both lead to product 104.
		assertEquals(104L, tapRow(activity, list, 0).getLongExtra("itemId", 0));
	}

	@Test
	public void newProductTabStylesAndProducts() throws Exception {
		// The "type" extra of 1 opens the screen straight on the new-product tab, so that tab's
		// fragment is the first in the list.
		MarketIndexActivity activity = Robolectric.buildActivity(MarketIndexActivity.class,
				new Intent().putExtra("type", 1)).setup().get();
		assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof MarketIndexNewProductFragment);
		View tab = activity.getSupportFragmentManager().getFragments().get(0).getView();
		// type 1: 105 and 107 (106 is only its author's)
		PinterestListView list = list(tab, R.id.market_view_items, 2);
		assertEquals(7, styles(tab).getAdapter().getCount());
		assertEquals(105L, tapRow(activity, list, 0).getLongExtra("itemId", 0));
	}

	@Test
	public void aVerticalDragFromAHeaderScrollsTheListAndCancelsTheHeaderTouch() throws Exception {
		// the banner that was touched goes on turning its pages
		MarketIndexActivity activity = market();
		AutoScrollViewPager banner = (AutoScrollViewPager) activity.findViewById(R.id.auto_scroll_view_pager);
		// Waits for both banner pages first, so the drag cannot race the adapter's arrival.
		TestSupport.idleMainUntil(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 2, 5000);
		dragDown(activity.findViewById(R.id.market_view_items), banner);
		// The four seconds idled inside dragDown are what move the banner off page 0.
		assertEquals(1, banner.getCurrentItem());
		// the activity tab's banner is told the touch is over
		((ViewGroup) ((ViewGroup) activity.findViewById(R.id.market_index_sort_type_group)).getChildAt(0)).getChildAt(1).performClick();
		activity.getSupportFragmentManager().executePendingTransactions();
		View tab = activity.getSupportFragmentManager().getFragments().get(1).getView();
		AutoScrollViewPager activityBanner = (AutoScrollViewPager) tab.findViewById(R.id.auto_scroll_view_pager);
		TestSupport.idleMainUntil(() -> activityBanner.getAdapter() != null && activityBanner.isShown(), 5000);
		List<Integer> seen = new ArrayList<>();
		// The listener records each action and returns false, so the banner still handles every
		// event as usual.
		activityBanner.setOnTouchListener((v, e) -> seen.add(e.getActionMasked()) && false);
		dragDown(list(tab, R.id.market_view_items, 1), activityBanner);
		// The last action the banner saw must be CANCEL, meaning the list took over the vertical
		// drag.
		assertEquals(MotionEvent.ACTION_CANCEL, (int) seen.get(seen.size() - 1));
		// the new-product tab's style that was touched does not stay pressed
		tab = Robolectric.buildActivity(MarketIndexActivity.class, new Intent().putExtra("type", 1)).setup().get()
				.getSupportFragmentManager().getFragments().get(0).getView();
		// The strip is taken from a third screen opened on the new-product tab, because the style
		// checked here lives in that tab's header.
		View style = styles(tab).getChildAt(0);
		dragDown(tab.findViewById(R.id.market_view_items), style);
		// A style left pressed would show that the cancel never reached it.
		assertFalse(style.isPressed());
	}

	@Test
	public void offlineMoreStopsAndRefreshShowsPageOneAnew() throws Exception {
		MarketIndexActivity activity = market();
		ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.market_index_sort_type_group)).getChildAt(0);
		// 推荐 (type 2), 活动 (type 3), 新品 (type 1): their rows and a product of their type
		int[] shown = {3, 1, 2};
		long[] ofType = {101, 104, 105};
		PinterestListView[] lists = new PinterestListView[3];
		for (int i = 0; i < 3; i++) {
			tabs.getChildAt(i).performClick();
			activity.getSupportFragmentManager().executePendingTransactions();
			lists[i] = list(activity.getSupportFragmentManager().getFragments().get(i).getView(), R.id.market_view_items, shown[i]);
			// network(null) takes the connection away and returns the one in place, so
			// network(wifi) can restore it.
			NetworkInfo wifi = network(null);
			// The long upward drag asks for more rows while offline; the footer must stop spinning
			// instead of waiting forever.
			drag(lists[i], -10000);
			assertFalse(spinning(lists[i]));
			network(wifi);
			// A copy of the product, made by a JSON round trip so the original record is
			// untouched, is added with id 200 + i only after the offline attempt, so only a later
			// refresh can show it.
			stub.list("products").put(new JSONObject(stub.find("products", "id", ofType[i]).toString()).put("id", 200 + i));
		}
		// A downward drag on each list pulls to refresh its first page.
		for (PinterestListView list : lists)
			drag(list, 10000);
		// Each list gains exactly one row (3 to 4, 1 to 2, 2 to 3), so the refreshed first page
		// replaced the old rows instead of being appended to them.
		TestSupport.idleMainUntil(() -> rows(lists[0]) == 4 && rows(lists[1]) == 2 && rows(lists[2]) == 3, 5000);
	}

	@Test
	public void styleNameOverOnePageOfItsProducts() {
		ActivityController<MarketStyleItemsActivity> controller = styleItems();
		MarketStyleItemsActivity activity = controller.get();
		assertEquals("圆领T恤", HomeJobsTest.text(activity, R.id.style_title));
		ViewPager pager = (ViewPager) activity.findViewById(R.id.market_style_items_view_pager);
		// One page in the pager for this style.
		assertEquals(1, pager.getAdapter().getCount());
		activity.findViewById(R.id.top_back_btn).performClick();
		assertTrue(activity.isFinishing());
		// a closed screen leaves the application's activity list
		assertTrue(EhuaApplication.getInstance().getActivityList().contains(activity));
		// Only destroy() takes the screen out of the application's activity list; finishing it was
		// not enough.
		controller.pause().stop().destroy();
		assertFalse(EhuaApplication.getInstance().getActivityList().contains(activity));
	}

	@Test
	public void productsOfTheStyleOpenTheirDetail() throws Exception {
		MarketStyleItemsActivity activity = styleItems().get();
		Fragment fragment = activity.getSupportFragmentManager().getFragments().get(0);
		assertTrue(fragment instanceof MarketStyleItemsFragment);
		// style 1 (圆领T恤), public: 101 and 104
		PinterestListView list = list(fragment.getView(), R.id.market_style_item_list, 2);
		// The list shows this style's two public products; row 1 is product 104.
		Intent next = tapRow(activity, list, 1);
		assertOpened(ItemDetailActivity.class, next);
		assertEquals(104L, next.getLongExtra("itemId", 0));
	}
}
