/*
 * Robolectric tests for writing a post, a post's detail page with its comment floors, commenting
 * with or without a picture, and the full-screen picture pager. A StubServer from setUp stands in
 * for the backend: tests seed its "posts" and "comments" lists directly and afterwards read back
 * what the app sent, usually the last appended row via last(). openPost builds the detail screen
 * from a stub post and blocks until the floor list holds an exact number of rows. The load-more
 * test switches the static MData.url to a failing path and back, so requests made in between fail.
 */
package com.selmero.tshirtdiy.activity;

import static com.selmero.tshirtdiy.activity.CircleJobsTest.row;
import static com.selmero.tshirtdiy.activity.CircleJobsTest.rows;
import static com.selmero.tshirtdiy.activity.CircleJobsTest.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmero.TestSupport;
import com.selmero.app.EhuaApplication;
import com.selmero.data.MData;
import com.selmero.tshirtdiy.R;
import com.selmero.utils.Bimp;
import com.selmero.utils.JsonObjectConvertUtil;
import com.selmero.view.ExpandTextView;
import com.selmero.widget.pinterest.PinterestListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import stub.StubServer;

/** Writing a post, a post's detail and comments, the picture pager. */
@RunWith(RobolectricTestRunner.class)
public class PostJobsTest {
	/**
	 * Fresh for each test from setUp; list(), find() and stored() give the server-side posts,
	 * comments and uploaded file bytes.
	 */
	private StubServer stub;

	@Before
	public void setUp() throws Exception {
		stub = TestSupport.stub();
	}

	/**
	 * The intent carries both the post id and the PostDO parsed from the stub's own post row, and
	 * the method waits up to 5000 ms for the floor list to reach the given count, so callers must
	 * pass the number of comment rows the stub holds for that post.
	 */
	private QuanziPostDetailListActivity openPost(long id, int comments) throws Exception {
		Intent intent = new Intent(EhuaApplication.getInstance(), QuanziPostDetailListActivity.class)
				.putExtra("postId", id)
				.putExtra("postDo", JsonObjectConvertUtil.parseJson2PostDO(stub.find("posts", "contentid", id)));
		QuanziPostDetailListActivity activity = Robolectric.buildActivity(QuanziPostDetailListActivity.class, intent)
				.setup().get();
		final PinterestListView list = (PinterestListView) activity.findViewById(R.id.floor_list);
		TestSupport.idleMainUntil(() -> rows(list) == comments, 5000);
		return activity;
	}

	/**
	 * New posts and comments are appended, so the last element is the one just sent; an empty
	 * array makes getJSONObject(-1) throw.
	 */
	private static JSONObject last(JSONArray rows) throws Exception {
		return rows.getJSONObject(rows.length() - 1);
	}

	@Test
	public void writePostWithTextAndPicture() throws Exception {
		TestSupport.login("13800000001");
		// tempSelectBitmap is static and shared across screens, so it is cleared first; otherwise
		// pictures from earlier tests would change the grid count checked below.
		Bimp.tempSelectBitmap.clear();
		Intent intent = new Intent(EhuaApplication.getInstance(), WritePostsActivity.class).putExtra("channelId", 2L);
		WritePostsActivity activity = Robolectric.buildActivity(WritePostsActivity.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.write_post_content)).setText("新T恤到了");
		GridView pictures = (GridView) activity.findViewById(R.id.write_post_pictures);
		// Tapping grid position 0 asks for a picture through an ACTION_GET_CONTENT request.
		pictures.performItemClick(null, 0, 0);
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File png = new File(activity.getCacheDir(), "shirt.png");
		// A real PNG from the app resources is copied into the cache dir so the picker result
		// points at a decodable file; its bytes are later compared with what the stub stored.
		Files.copy(Paths.get("src/main/res/drawable-mdpi/qz_zan_icon.png"), png.toPath());
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		assertEquals(2, pictures.getAdapter().getCount());

		activity.findViewById(R.id.write_post_send).performClick();
		// Sending is asynchronous; the screen finishes only after the upload succeeds.
		TestSupport.idleMainUntil(activity::isFinishing, 5000);
		JSONObject post = last(stub.list("posts"));
		assertEquals("新T恤到了", post.getString("content"));
		// topicid comes from the channelId extra (2) and userid from the logged-in account (1).
		assertEquals(2, post.getLong("topicid"));
		assertEquals(1, post.getLong("userid"));
		assertArrayEquals(Files.readAllBytes(png.toPath()), stub.stored(post.getString("file")));
		assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyTextIsNotSent() throws Exception {
		TestSupport.login("13800000001");
		// Taken before sending so the check below proves an empty text adds no post.
		int before = stub.list("posts").length();
		Intent intent = new Intent(EhuaApplication.getInstance(), WritePostsActivity.class).putExtra("channelId", 1L);
		WritePostsActivity activity = Robolectric.buildActivity(WritePostsActivity.class, intent).setup().get();
		activity.findViewById(R.id.write_post_send).performClick();
		assertEquals("请输入帖子内容", ShadowToast.getTextOfLatestToast());
		assertEquals(before, stub.list("posts").length());
	}

	@Test
	public void postHeaderAndComments() throws Exception {
		// Post 301 has one seeded comment, so openPost waits for one floor.
		QuanziPostDetailListActivity activity = openPost(301, 1);
		PinterestListView list = (PinterestListView) activity.findViewById(R.id.floor_list);
		assertEquals("小红", ((TextView) activity.findViewById(R.id.channel_post_list_item_username)).getText().toString());
		assertEquals("我的第一件DIY T恤", ((ExpandTextView) activity.findViewById(R.id.channel_post_master_detail_content))
				.getText().toString());
		assertEquals("1", ((TextView) activity.findViewById(R.id.channel_post_list_item_replay_count)).getText().toString());
		String comment = texts(row(list, 0));
		assertTrue(comment, comment.contains("小明") && comment.contains("好看！"));

		ViewGroup pictures = (ViewGroup) activity.findViewById(R.id.channel_post_master_detail_img);
		assertEquals(View.VISIBLE, pictures.getVisibility());
		((ViewGroup) pictures.getChildAt(0)).getChildAt(0).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(0, next.getIntExtra("position", -1));
	}

	@Test
	public void failedLoadMoreAsksAgainAndPullDownReloadsPageOne() throws Exception {
		// Adds 20 comments on post 301 (ids 500 to 519, floors 2 to 21); with the seeded one the
		// post has 21, yet openPost waits for 20, so the first page shows 20 floors and load more
		// must bring the 21st.
		for (int i = 0; i < 20; i++)
			stub.list("comments").put(new JSONObject().put("commentid", 500 + i).put("contentId", 301).put("userid", 1)
					.put("username", "小明").put("commenttext", "第" + (i + 2) + "楼").put("refrenceid", ""));
		QuanziPostDetailListActivity activity = openPost(301, 20);
		PinterestListView list = (PinterestListView) activity.findViewById(R.id.floor_list);
		View more = list.findViewById(R.id.view_more_content);
		// Pointing the static base URL at an unserved path makes the load-more request fail; it is
		// restored before the retry.
		MData.url = stub.url + "offline/";
		more.performClick();
		TestSupport.idleMainUntil(() -> "请求回复内容失败".equals(ShadowToast.getTextOfLatestToast()), 5000);
		MData.url = stub.url;
		more.performClick();
		TestSupport.idleMainUntil(() -> rows(list) == 21, 5000);
		// Pull-down refresh reloads page one and replaces the 21 rows with 20 instead of
		// appending.
		activity.onRefresh();
		TestSupport.idleMainUntil(() -> rows(list) == 20, 5000);
	}

	@Test
	public void commentWithPictureIsAppended() throws Exception {
		TestSupport.login("13800000002");
		QuanziPostDetailListActivity activity = openPost(301, 1);
		PinterestListView list = (PinterestListView) activity.findViewById(R.id.floor_list);
		activity.findViewById(R.id.add_pic).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The picker answers with a Bitmap under the "data" extra rather than a Uri, and the
		// preview layout must then show.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888)));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.selected_image_layout).getVisibility());
		((EditText) activity.findViewById(R.id.comment_input)).setText("谢谢");
		activity.findViewById(R.id.comment_commit).performClick();

		TestSupport.idleMainUntil(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
		// The new comment is appended as floor 2 without reloading the list.
		assertEquals(2, rows(list));
		assertTrue(texts(row(list, 1)).contains("谢谢"));
		JSONObject comment = last(stub.list("comments"));
		assertEquals("谢谢", comment.getString("commenttext"));
		assertEquals(2, comment.getLong("userid"));
		assertNotNull(stub.stored(comment.getString("pic")));
		// The post's commentcount on the stub rises from 1 to 2.
		assertEquals(2, stub.find("posts", "contentid", 301).getLong("commentcount"));
	}

	@Test
	public void pickerAnswersThatAreNoPicture() throws Exception {
		TestSupport.login("13800000002");
		QuanziPostDetailListActivity activity = openPost(301, 1);
		activity.findViewById(R.id.add_pic).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		// copy(..., false) gives an immutable bitmap; the check below requires the shown preview
		// bitmap not to be recycled.
		Bitmap thumbnail = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, false);
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
		ImageView shown = (ImageView) activity.findViewById(R.id.selected_image);
		assertFalse(((BitmapDrawable) shown.getDrawable()).getBitmap().isRecycled());

		// A result with neither a bitmap nor a Uri is rejected with an error toast.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("other", 1));
		assertEquals("选择图片文件出错", ShadowToast.getTextOfLatestToast());

		File text = new File(activity.getCacheDir(), "note.txt");
		Files.write(text.toPath(), "note".getBytes());
		Uri uri = Uri.parse("content://picker/9");
		// The content resolver answers this Uri with a cursor whose DATA column points at a text
		// file, so the app sees a path that is not a picture.
		RoboCursor cursor = new RoboCursor();
		cursor.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
		cursor.setResults(new Object[][] { { text.getPath() } });
		shadowOf(activity.getContentResolver()).setCursor(uri, cursor);
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		assertEquals("请选择图片文件!", ShadowToast.getTextOfLatestToast());
		// Rejecting the text file also hides the preview shown earlier, so the comment sent next
		// carries no picture.
		assertEquals(View.GONE, activity.findViewById(R.id.selected_image_layout).getVisibility());
		((EditText) activity.findViewById(R.id.comment_input)).setText("没有图");
		activity.findViewById(R.id.comment_commit).performClick();
		TestSupport.idleMainUntil(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertFalse(last(stub.list("comments")).has("pic"));
	}

	@Test
	public void commentNeedsText() throws Exception {
		TestSupport.login("13800000002");
		QuanziPostDetailListActivity activity = openPost(301, 1);
		activity.findViewById(R.id.comment_commit).performClick();
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		// The stub still has only its one seeded comment.
		assertEquals(1, stub.list("comments").length());
	}

	@Test
	public void quotingCommentShowsTheQuotedOne() throws Exception {
		// Comment 402 quotes the seeded comment through refrenceid "401", given as a String.
		stub.list("comments").put(new JSONObject().put("commentid", 402).put("contentId", 301).put("userid", 2)
				.put("username", "小红").put("commenttext", "同意").put("commenttime", "2016-05-10 11:00:00")
				.put("refrenceid", "401"));
		QuanziPostDetailListActivity activity = openPost(301, 2);
		View quoting = row((PinterestListView) activity.findViewById(R.id.floor_list), 1);
		View quote = quoting.findViewById(R.id.channel_post_detail_reference_layout);
		assertEquals(View.VISIBLE, quote.getVisibility());
		String quoted = texts(quote);
		assertTrue(quoted, quoted.contains("小明") && quoted.contains("好看！"));
		assertTrue(texts(quoting).contains("同意"));
	}

	@Test
	public void pagerShowsThePicturesFromTheTappedOne() throws Exception {
		// A bare host activity is enough to call the static starter and capture the intent it
		// builds.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ImagePagerActivity.startImagePagerActivity(host, Arrays.asList(stub.url + "img/ffb74d.png",
				stub.url + "img/4db6ac.png"), 1, new ImagePagerActivity.ImageSize(100, 100));
		Intent intent = shadowOf(host).getNextStartedActivity();
		ImagePagerActivity activity = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.image_pager);
		TextView indicator = (TextView) activity.findViewById(R.id.image_pager_indicator);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		// The indicator is the 1-based position over the count, so starting at index 1 of 2 shows
		// "2/2".
		assertEquals("2/2", indicator.getText().toString());
		pager.setCurrentItem(0);
		assertEquals("1/2", indicator.getText().toString());
	}
}
