/*
 * Covers the circle tab with Robolectric against the stub server. That takes in the circle home
 * with its city label, banner and circle list, the circle tiles fragment in a bare host activity,
 * and a circle's post list with the like, comment, picture and delete actions on a row. Tests wait
 * on the main looper for the stub's replies before reading views. Texts are gathered by walking
 * visible views, and list rows are read by child index after the headers. setUp does not log in,
 * so only tests that act as a user call login themselves.
 */
package com.selmero.tshirtdiy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmero.TestSupport;
import com.selmero.adapter.QuanzChannelPostListAdapter;
import com.selmero.app.EhuaApplication;
import com.selmero.fragment.QzChannelListFragment;
import com.selmero.model.ItemDataObject;
import com.selmero.model.PostDO;
import com.selmero.model.QzChannelDO;
import com.selmero.tshirtdiy.R;
import com.selmero.view.QzChannelPostListView;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.StubServer;

/** The circle tab: circle home, circles, a circle's posts and the actions on a post row. */
@RunWith(RobolectricTestRunner.class)
public class CircleJobsTest {
	/**
	 * Replaced in setUp with no login, so each test starts logged out.
	 */
	private StubServer stub;

	@Before
	public void setUp() throws Exception {
		stub = TestSupport.stub();
	}

	/** Every text shown under the view, one per line. */
	static String texts(View view) {
		// A view counts only if it is itself VISIBLE, and a hidden group hides its whole subtree
		// because the recursion stops there. TextViews add their text and a newline, and groups
		// add their children's texts in child order. An empty result means nothing visible.
		StringBuilder out = new StringBuilder();
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE)
			out.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				out.append(texts(((ViewGroup) view).getChildAt(i)));
		return out.toString();
	}

	/** The row views of a pinterest list (its children after the headers). */
	static View row(PinterestListView list, int index) {
		// This is a child index, not an adapter position. It matches position index only while the
		// list shows its first header at the top, and it returns null past the laid-out children.
		return list.getChildAt(list.getHeaderViewsCount() + index);
	}

	static int rows(PinterestListView list) {
		// Zero before any adapter is set, so a wait on the count can begin before the first reply.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	private QzChannelDO circle() {
		// Channel id 1 with 128 members. The stub holds two posts for this id, which openCircle
		// waits for.
		QzChannelDO channel = new QzChannelDO();
		channel.setId(1L);
		channel.setName("T恤设计");
		channel.setDesc("晒晒你设计的T恤");
		channel.setMemberCount(128);
		return channel;
	}

	private QuanziChannelToPostsActivity openCircle() throws Exception {
		Intent intent = new Intent(EhuaApplication.getInstance(), QuanziChannelToPostsActivity.class)
				.putExtra("channelDo", circle());
		final QuanziChannelToPostsActivity activity = Robolectric.buildActivity(QuanziChannelToPostsActivity.class,
				intent).setup().get();
		final PinterestListView list = (PinterestListView) activity.findViewById(R.id.quanzi_hot_posts);
		// Waits for exactly the two posts of channel 1, so each test starts from a loaded list.
		TestSupport.idleMainUntil(() -> rows(list) == 2, 5000);
		return activity;
	}

	/** List rows holding these data objects. */
	static List<ItemDataObject> items(Object... data) {
		// Each argument becomes the data of one ItemDataObject, in argument order, which is the
		// form the adapters take rows in.
		List<ItemDataObject> items = new ArrayList<ItemDataObject>();
		for (Object one : data) {
			ItemDataObject item = new ItemDataObject();
			item.setData(one);
			items.add(item);
		}
		return items;
	}

	/**
	 * Binds row 0 into a new view, puts a picture in its view pictureId (as the one loaded for row 0), then binds
	 * row 1, which has no picture, into that view as a list reuses it: that picture must not stay. Answers the view.
	 */
	static View recycle(Activity activity, BaseAdapter adapter, int pictureId) {
		// A FrameLayout gives getView a parent that is not a list, so only the adapter's own
		// binding is tested.
		ViewGroup parent = new FrameLayout(activity);
		View row = adapter.getView(0, null, parent);
		ImageView picture = (ImageView) row.findViewById(pictureId);
		// Any bitmap serves; the check below asks only whether this drawable object is replaced on
		// rebinding.
		picture.setImageBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		Drawable shown = picture.getDrawable();
		// The adapter must reuse the passed view, otherwise the picture check would not test
		// rebinding.
		assertSame(row, adapter.getView(1, row, parent));
		assertNotSame("the picture of the row's last item stays", shown, picture.getDrawable());
		return row;
	}

	static void confirmDialog() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the main looper so work posted by the click handler runs before the test checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitToast(String text) throws Exception {
		TestSupport.idleMainUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
	}

	@Test
	public void cityLabelCityPickerAndSearch() {
		// Set before the screen is built, because the label shows it right after setup.
		EhuaApplication.getInstance().setSelectCity("杭州");
		QuanziIndexActivity activity = Robolectric.buildActivity(QuanziIndexActivity.class).setup().get();
		assertEquals("杭州", ((TextView) activity.findViewById(R.id.dropdown_text_qz)).getText().toString());

		activity.findViewById(R.id.dropdown_layout_qz).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(CityListActivity.class.getName(), next.getComponent().getClassName());
		// The dropdown opens the city list with to set to QuanziIndexActivity, the same value the
		// city list test uses to reach the circle tab.
		assertEquals("QuanziIndexActivity", next.getStringExtra("to"));

		activity.findViewById(R.id.home_search_edittext_quanzi).performClick();
		assertEquals(SearchResultKeyWordActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void bannerTapOpensTheAdvertisedItem() throws Exception {
		QuanziIndexActivity activity = Robolectric.buildActivity(QuanziIndexActivity.class).setup().get();
		final AutoScrollViewPager pager = (AutoScrollViewPager) activity.findViewById(R.id.auto_scroll_view_pager);
		TestSupport.idleMainUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0, 5000);
		// A down and an up at one point, sharing one down time and 50 apart, form a single tap on
		// the pager's current page.
		long now = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ItemDetailActivity.class.getName(), next.getComponent().getClassName());
		// The started item id must equal the ad_id of the stub ad whose typeId is 4.
		assertEquals(stub.find("ads", "typeId", 4).getLong("ad_id"), next.getLongExtra("itemId", -1));
	}

	@Test
	public void circlesListedAndTapOpensTheCircle() throws Exception {
		QuanziIndexActivity activity = Robolectric.buildActivity(QuanziIndexActivity.class).setup().get();
		final PinterestListView list = (PinterestListView) activity.findViewById(R.id.quanzi_items);
		// The stub seeds three circles. The first row shows name, member count with its suffix,
		// and description.
		TestSupport.idleMainUntil(() -> rows(list) == 3, 5000);
		String first = texts(row(list, 0));
		assertTrue(first, first.contains("T恤设计") && first.contains("128人") && first.contains("晒晒你设计的T恤"));

		// Item click positions count the headers, so row 1 is the header count plus 1. The click
		// opens that circle with its QzChannelDO as channelDo.
		list.performItemClick(row(list, 1), list.getHeaderViewsCount() + 1, 0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(QuanziChannelToPostsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("穿搭分享", ((QzChannelDO) next.getSerializableExtra("channelDo")).getName());
	}

	@Test
	public void offlineMoreStopsAndRefreshShowsTheCirclesAnew() throws Exception {
		QuanziIndexActivity activity = Robolectric.buildActivity(QuanziIndexActivity.class).setup().get();
		final PinterestListView list = (PinterestListView) activity.findViewById(R.id.quanzi_items);
		TestSupport.idleMainUntil(() -> rows(list) == 3, 5000);
		// network(null) returns the earlier value, which is handed back below. A far upward drag
		// in between must not leave the load-more spinner running.
		NetworkInfo wifi = HomeJobsTest.network(null);
		HomeJobsTest.drag(list, -10000);
		assertFalse(HomeJobsTest.spinning(list));
		HomeJobsTest.network(wifi);
		// After circle 1 is removed from the stub, a downward drag refreshes. The count falling
		// from 3 to 2 shows the list was replaced, not appended to.
		StubServer.remove(stub.list("circles"), stub.find("circles", "id", 1));
		HomeJobsTest.drag(list, 10000);
		TestSupport.idleMainUntil(() -> rows(list) == 2, 5000);
	}

	private static ActivityController<FragmentActivity> circleTiles() {
		// commitNow attaches the fragment at once, so its view exists when this returns. The
		// controller is returned so callers can recreate the host.
		ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
		host.get().getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, QzChannelListFragment.newInstance(null)).commitNow();
		return host;
	}

	@Test
	public void circleTilesStayAfterARotation() throws Exception {
		ActivityController<FragmentActivity> host = circleTiles();
		TestSupport.idleMainUntil(() -> texts(host.get().findViewById(android.R.id.content)).contains("杭州同城"), 5000);
		// No wait follows recreate, so the tiles must already be there as soon as the new host is
		// built.
		host.recreate();
		assertTrue(texts(host.get().findViewById(android.R.id.content)).contains("杭州同城"));
	}

	@Test
	public void circleTilesLeftBeforeTheirReply() throws Exception {
		// Hands leaveBeforeReplies the stub, the topic/list path, a one-circle reply, the count 1,
		// and circleTiles as the host to build.
		HomeJobsTest.leaveBeforeReplies(stub, "topic/list",
				new JSONArray().put(new JSONObject().put("id", 1).put("channelName", "T恤设计")), 1,
				CircleJobsTest::circleTiles);
	}

	@Test
	public void circleTilesOpenTheCircle() throws Exception {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		QzChannelListFragment fragment = QzChannelListFragment.newInstance(null);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		final ViewGroup tiles = (ViewGroup) fragment.getView();
		TestSupport.idleMainUntil(() -> texts(tiles).contains("杭州同城"), 5000);
		assertTrue(texts(tiles).contains("56人"));

		// The fragment's view holds rows of tiles. The first tile of the first row is channel 1,
		// which shows 56 members.
		ViewGroup firstRow = (ViewGroup) tiles.getChildAt(0);
		firstRow.getChildAt(0).performClick();
		Intent next = shadowOf(host).getNextStartedActivity();
		assertEquals(QuanziChannelToPostsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(Long.valueOf(1), ((QzChannelDO) next.getSerializableExtra("channelDo")).getId());
	}

	@Test
	public void circleHeaderAndItsPostsNewestFirst() throws Exception {
		QuanziChannelToPostsActivity activity = openCircle();
		PinterestListView list = (PinterestListView) activity.findViewById(R.id.quanzi_hot_posts);
		assertEquals("T恤设计", ((TextView) activity.findViewById(R.id.channel_list_item_name)).getText().toString());
		assertEquals("128人", ((TextView) activity.findViewById(R.id.channel_list_item_number)).getText().toString());
		// the header's row takes the header's full width
		View header = ((QzChannelPostListView) list).getChannelBaseInfoView();
		// Widths exist only after layout, so the wait ends once the header has been measured.
		TestSupport.idleMainUntil(() -> header.getWidth() > 0, 5000);
		assertEquals(header.getWidth(), ((ViewGroup) header).getChildAt(0).getWidth());
		// Newest first: row 0 is the later post, and row 1 the older one with its author's name.
		assertTrue(texts(row(list, 0)).contains("星空图案大家觉得怎么样？"));
		String second = texts(row(list, 1));
		assertTrue(second, second.contains("我的第一件DIY T恤") && second.contains("小红"));
	}

	@Test
	public void pullDownShowsTheNewPostOnTop() throws Exception {
		QuanziChannelToPostsActivity activity = openCircle();
		PinterestListView list = (PinterestListView) activity.findViewById(R.id.quanzi_hot_posts);
		// Post 303 joins channel 1 in the stub after the first load. Calling onRefresh directly
		// reloads the list, and the new post must come first as item 0.
		stub.list("posts").put(new JSONObject().put("contentid", 303).put("topicid", 1).put("userid", 2)
				.put("username", "小红").put("content", "新到的T恤").put("datetime", "2016-05-13 08:00:00")
				.put("commentcount", 0).put("zanCount", "0").put("zanUsers", new JSONArray()));
		activity.onRefresh();
		TestSupport.idleMainUntil(() -> rows(list) == 3, 5000);
		assertEquals("新到的T恤", ((PostDO) ((ItemDataObject) list.getAdapter().getItem(0)).getData()).getPostContent());
	}

	@Test
	public void writePostNeedsLoginThenOpensTheEditor() throws Exception {
		QuanziChannelToPostsActivity activity = openCircle();
		// Logged out, the write button opens login. After login, the same button opens the editor
		// with channelId 1.
		activity.findViewById(R.id.group_post_list_upload_post).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		TestSupport.login("13800000001");
		activity.findViewById(R.id.group_post_list_upload_post).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(WritePostsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1L, next.getLongExtra("channelId", -1));
	}

	@Test
	public void commentOpensThePostAndPictureOpensThePager() throws Exception {
		QuanziChannelToPostsActivity activity = openCircle();
		PinterestListView list = (PinterestListView) activity.findViewById(R.id.quanzi_hot_posts);
		View post = row(list, 1);
		// Row 1 is post 301. Its comment area opens the detail screen with the post id and the
		// whole PostDO.
		post.findViewById(R.id.post_comment_layout).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(QuanziPostDetailListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(301L, next.getLongExtra("postId", -1));
		assertEquals("我的第一件DIY T恤", ((PostDO) next.getSerializableExtra("postDo")).getPostContent());

		ViewGroup pictures = (ViewGroup) post.findViewById(R.id.multiImagView);
		((ViewGroup) pictures.getChildAt(0)).getChildAt(1).performClick();
		next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("position", -1));
		assertEquals(Arrays.asList(stub.url + "img/ffb74d.png", stub.url + "img/4db6ac.png"),
				next.getStringArrayListExtra("imgurls"));
		// Row 0's post has no pictures, so its picture grid is GONE.
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.multiImagView).getVisibility());
	}

	@Test
	public void recycledPostRowLosesThePicturesAndAvatar() throws Exception {
		// A bare Activity is host enough, since recycle builds rows under its own parent.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PostDO withPictures = new PostDO(), plain = new PostDO();
		withPictures.setPic(Arrays.asList(stub.url + "img/ffb74d.png"));
		QuanzChannelPostListAdapter adapter = new QuanzChannelPostListAdapter(activity, 1);
		adapter.addData(items(withPictures, plain));
		// recycle checks the avatar view headIv. The picture grid must also end up hidden for the
		// plain post bound last.
		View row = recycle(activity, adapter, R.id.headIv);
		assertEquals(View.GONE, row.findViewById(R.id.multiImagView).getVisibility());
	}

	@Test
	public void likeAndUnlikeChangeTheCount() throws Exception {
		TestSupport.login("13800000001");
		QuanziChannelToPostsActivity activity = openCircle();
		PinterestListView list = (PinterestListView) activity.findViewById(R.id.quanzi_hot_posts);
		// The logged-in user already likes post 301, so the first tap unlikes: the count goes 1 →
		// 0 and the stub's zanUsers empties. The second tap likes again, bringing the count back
		// to 1.
		assertEquals("1", ((TextView) row(list, 1).findViewById(R.id.channel_post_list_item_zan_count)).getText().toString());

		row(list, 1).findViewById(R.id.post_zan_layout).performClick();
		waitToast("已取消赞");
		assertEquals("0", ((TextView) row(list, 1).findViewById(R.id.channel_post_list_item_zan_count)).getText().toString());
		assertEquals(0, stub.find("posts", "contentid", 301).getJSONArray("zanUsers").length());

		row(list, 1).findViewById(R.id.post_zan_layout).performClick();
		waitToast("赞成功");
		assertEquals("1", ((TextView) row(list, 1).findViewById(R.id.channel_post_list_item_zan_count)).getText().toString());
		assertEquals("1", stub.find("posts", "contentid", 301).getString("zanCount"));
	}

	@Test
	public void likeWhenLoggedOutOpensLogin() throws Exception {
		QuanziChannelToPostsActivity activity = openCircle();
		PinterestListView list = (PinterestListView) activity.findViewById(R.id.quanzi_hot_posts);
		row(list, 0).findViewById(R.id.post_zan_layout).performClick();
		// Logged out, a like tap starts login for a result.
		Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void deleteOwnPostAfterConfirm() throws Exception {
		TestSupport.login("13800000001");
		QuanziChannelToPostsActivity activity = openCircle();
		final PinterestListView list = (PinterestListView) activity.findViewById(R.id.quanzi_hot_posts);
		// Only the user's own post shows the delete control. Row 1's is GONE, and row 0 is post
		// 302.
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.channel_post_delete_layout).getVisibility());

		row(list, 0).findViewById(R.id.channel_post_delete_layout).performClick();
		confirmDialog();
		waitToast("删除成功");
		// find returns null once no post matches, and one row remains in the list.
		assertNull(stub.find("posts", "contentid", 302));
		assertEquals(1, rows(list));
	}
}
