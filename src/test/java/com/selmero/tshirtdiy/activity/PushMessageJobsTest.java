/*
 * Robolectric tests for the push-message inbox and the four lists it opens. Messages are inserted
 * straight into the app database's push_message table, with JSON content whose pushType chooses
 * the kind (0 post, 1 reply, 2 friend request, 4 new user in these tests) and whose data holds the
 * object shown. Opening a list goes through the inbox row so the list receives the inbox's intent
 * extras. Deleting, accepting or refusing acts on the stub server and removes the message row,
 * which pushCount checks.
 */
package com.selmero.tshirtdiy.activity;

import static com.selmero.tshirtdiy.activity.CircleJobsTest.confirmDialog;
import static com.selmero.tshirtdiy.activity.CircleJobsTest.recycle;
import static com.selmero.tshirtdiy.activity.CircleJobsTest.texts;
import static com.selmero.tshirtdiy.activity.CircleJobsTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selmero.TestSupport;
import com.selmero.adapter.NewUsersListAdapter;
import com.selmero.adapter.PushMessageApplyFriendsListAdapter;
import com.selmero.adapter.PushMessagePostListAdapter;
import com.selmero.app.EhuaApplication;
import com.selmero.db.DatabaseHelper;
import com.selmero.model.ItemDataObject;
import com.selmero.model.PostDO;
import com.selmero.model.PushMessageDO;
import com.selmero.model.UserDO;
import com.selmero.tshirtdiy.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stub.StubServer;

/** Push messages (rows the push service puts in push_message) and their four lists. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageJobsTest {
	/**
	 * Fresh for each test from setUp; holds the posts, comments, users and friends these tests act
	 * on.
	 */
	private StubServer stub;

	@Before
	public void setUp() throws Exception {
		stub = TestSupport.stub();
	}

	/** Stores a push message as the push service would. */
	private static void push(String title, JSONObject content) {
		// The content is stored as a JSON string, in the shape the inbox and lists parse.
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("content", content.toString());
		EhuaApplication.getInstance().getDatabaseHelper().getWritableDatabase().insert("push_message", null, values);
	}

	/**
	 * Counts the rows getPushMessageData returns and closes the cursor before returning.
	 */
	private static int pushCount() {
		Cursor cursor = EhuaApplication.getInstance().getDatabaseHelper().getPushMessageData();
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * Reparses post 301 from its string so adding pushType and data changes a copy, not the stub's
	 * own row.
	 */
	private JSONObject newPost() throws Exception {
		return new JSONObject(stub.find("posts", "contentid", 301).toString()).put("pushType", 0).put("data", "{}");
	}

	private JSONObject user2() throws Exception {
		return StubServer.publicUser(stub.find("users", "usin_id", 2));
	}

	/** The activity the inbox opens by tapping the row with this id. */
	private <T extends Activity> T openFromInbox(int rowId, Class<T> screen) {
		ShowPushMessageActivity inbox = Robolectric.buildActivity(ShowPushMessageActivity.class).setup().get();
		inbox.findViewById(rowId).performClick();
		Intent next = shadowOf(inbox).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/**
	 * Builds a row straight from the adapter with no recycled view, so it does not depend on the
	 * ListView having laid out its children.
	 */
	private static View listRow(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * These list screens show a fragment whose ListView is the first child of the qz_hot_posts
	 * container.
	 */
	private static ListView fragmentList(Activity activity) {
		return (ListView) ((ViewGroup) activity.findViewById(R.id.qz_hot_posts)).getChildAt(0);
	}

	/** Makes user 1 an "sp" user (who may delete anyone's posts and replies) and logs them in. */
	private void loginSp() throws Exception {
		// The stub's user row is changed before logging in, so the new session carries the sp
		// type.
		stub.find("users", "usin_id", 1).put("usin_type", "sp");
		TestSupport.login("13800000001");
	}

	@Test
	public void inboxCountsTheMessagesByKind() throws Exception {
		push("新帖", newPost());
		push("新帖", newPost());
		push("回帖", new JSONObject().put("pushType", 1).put("data", new JSONObject().put("id", 401)));
		push("好友", new JSONObject().put("pushType", 2).put("data", user2()));
		// The pushType 3 message appears in none of the four counters checked below.
		push("通知", new JSONObject().put("pushType", 3).put("data", new JSONObject()));
		ShowPushMessageActivity inbox = Robolectric.buildActivity(ShowPushMessageActivity.class).setup().get();
		assertEquals("有[2]条发帖消息", ((TextView) inbox.findViewById(R.id.new_post_msg_count)).getText().toString());
		assertEquals("有[1]条回帖消息", ((TextView) inbox.findViewById(R.id.new_post_reply_msg_count)).getText().toString());
		assertEquals("有[1]个好友消息", ((TextView) inbox.findViewById(R.id.new_friend_msg_count)).getText().toString());
		assertEquals("有0个新用户", ((TextView) inbox.findViewById(R.id.new_user_reg_msg_count)).getText().toString());

		inbox.findViewById(R.id.push_post_layout).performClick();
		Intent next = shadowOf(inbox).getNextStartedActivity();
		assertEquals(PushMessagePostListActivity.class.getName(), next.getComponent().getClassName());
		// The inbox hands both post messages to the list in the postList extra.
		assertEquals(2, ((List<?>) next.getSerializableExtra("postList")).size());
	}

	@Test
	public void inboxClosesItsCursorOnEveryResume() throws Exception {
		push("新帖", newPost());
		EhuaApplication app = EhuaApplication.getInstance();
		// Reflection swaps the private databaseHelper for a subclass using the same database name,
		// so the same data is read while every cursor from getPushMessageData is recorded.
		Field field = EhuaApplication.class.getDeclaredField("databaseHelper");
		field.setAccessible(true);
		List<Cursor> cursors = new ArrayList<>();
		field.set(app, new DatabaseHelper(app, ((DatabaseHelper) field.get(app)).getDatabaseName(), null, 1) {
			@Override
			public Cursor getPushMessageData() {
				cursors.add(super.getPushMessageData());
				return cursors.get(cursors.size() - 1);
			}
		});
		// Setup, pause and resume query twice, and both recorded cursors must end up closed.
		Robolectric.buildActivity(ShowPushMessageActivity.class).setup().pause().resume();
		assertEquals(2, cursors.size());
		for (Cursor cursor : cursors)
			assertTrue(cursor.isClosed());
	}

	@Test
	public void newUsersListed() throws Exception {
		push("新用户", new JSONObject().put("pushType", 4).put("data", user2()));
		PushMessageNewUserListActivity screen = openFromInbox(R.id.push_new_user_layout, PushMessageNewUserListActivity.class);
		ListView list = fragmentList(screen);
		assertEquals(1, list.getAdapter().getCount());
		String row = texts(listRow(list, 0));
		assertTrue(row, row.contains("小红") && row.contains("喜欢逛圈子"));
	}

	/** Push rows (as the lists hold them) wrapping these data objects. */
	private static List<ItemDataObject> pushed(Object... data) {
		// Wraps each data object in a PushMessageDO, the row shape the push-message adapters
		// expect.
		List<ItemDataObject> rows = CircleJobsTest.items(data);
		for (ItemDataObject row : rows) {
			PushMessageDO message = new PushMessageDO();
			message.setData(row.getData());
			row.setData(message);
		}
		return rows;
	}

	@Test
	public void recycledRowsDoNotKeepTheLastAvatar() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		UserDO first = new UserDO(), second = new UserDO();
		first.setNick("小红");
		second.setNick("小明");
		NewUsersListAdapter users = new NewUsersListAdapter(screen, 1);
		users.addData(pushed(first, second));
		recycle(screen, users, R.id.friendImage);
		PushMessageApplyFriendsListAdapter applies = new PushMessageApplyFriendsListAdapter(screen, 1);
		applies.addData(pushed(first, second));
		recycle(screen, applies, R.id.friendImage);
		PushMessagePostListAdapter posts = new PushMessagePostListAdapter(screen, 1);
		posts.addData(pushed(new PostDO(), new PostDO()));
		recycle(screen, posts, R.id.headIv);
	}

	@Test
	public void spUserDeletesAPushedPost() throws Exception {
		loginSp();
		push("新帖", newPost());
		PushMessagePostListActivity screen = openFromInbox(R.id.push_post_layout, PushMessagePostListActivity.class);
		ListView list = fragmentList(screen);
		View row = listRow(list, 0);
		assertTrue(texts(row).contains("我的第一件DIY T恤"));
		row.findViewById(R.id.channel_post_delete_layout).performClick();
		confirmDialog();
		waitToast("删除成功");
		// Deleting removes the post on the stub, its push message, and the row from the list.
		assertNull(stub.find("posts", "contentid", 301));
		assertEquals(0, pushCount());
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void spUserDeletesAPushedReply() throws Exception {
		loginSp();
		// floorCount 1 is shown as the "1楼" floor label and refPostReply as the quoted reply.
		push("回帖", new JSONObject().put("pushType", 1).put("data", new JSONObject().put("id", 401)
				.put("replyContent", "好看！").put("nick", "小明").put("floorCount", 1)
				.put("refPostReply", new JSONObject().put("id", 400).put("nick", "小红").put("replyContent", "看看"))));
		PushMessagePostReplyListActivity screen = openFromInbox(R.id.push_post_reply_layout,
				PushMessagePostReplyListActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.push_reply_list);
		View row = listRow(list, 0);
		String shown = texts(row);
		assertTrue(shown, shown.contains("小明") && shown.contains("好看！") && shown.contains("1楼") && shown.contains("看看"));
		row.findViewById(R.id.channel_post_detail_delete_layout).performClick();
		confirmDialog();
		waitToast("删除成功");
		assertNull(stub.find("comments", "commentid", 401));
		assertEquals(0, pushCount());
	}

	@Test
	public void acceptOneFriendRequestRefuseAnother() throws Exception {
		// Starts with an empty friends list so only this test's accept adds to it.
		stub.seed.put("friends", new JSONArray());
		TestSupport.login("13800000001");
		push("好友", new JSONObject().put("pushType", 2).put("data", user2()));
		push("好友", new JSONObject().put("pushType", 2).put("data", user2()));
		PushMessageApplyFriendListActivity screen = openFromInbox(R.id.push_friends_layout,
				PushMessageApplyFriendListActivity.class);
		ListView list = fragmentList(screen);
		listRow(list, 0).findViewById(R.id.accept_friend).performClick();
		waitToast("加好友成功");
		assertNotNull(stub.find("friends", "friendId", 2));
		// Accepting consumes one of the two requests.
		assertEquals(1, pushCount());

		// After the first request is consumed, the remaining one is again row 0.
		listRow(list, 0).findViewById(R.id.refuse_user).performClick();
		confirmDialog();
		assertEquals("你拒绝了小红加好友", ShadowToast.getTextOfLatestToast());
		assertEquals(0, pushCount());
		assertEquals(2, stub.list("friends").length());
	}
}
