/*
 * Robolectric tests cover the product detail, material detail, zoom and product-edit screens
 * against the stub server. They check shown text, popup windows, started intents and the changes
 * the screens write into the stub's JSON lists. Helpers open screens in the state each test needs.
 * `detail` starts a product detail and waits until its price shows, `popup`, `choose` and `click`
 * work the latest popup window's SKU buttons, and `editedItem` logs in and captures the ItemInfoDO
 * the detail hands to the editor, which `edit` then opens. Tests call TestSupport.login before
 * opening a screen whenever the logged-in state matters, and guest checks run before any login.
 */
package com.selmero.tshirtdiy.activity;

import static com.selmero.tshirtdiy.activity.CircleJobsTest.confirmDialog;
import static com.selmero.tshirtdiy.activity.CircleJobsTest.waitToast;
import static com.selmero.tshirtdiy.activity.HomeJobsTest.assertOpened;
import static com.selmero.tshirtdiy.activity.HomeJobsTest.tapBanner;
import static com.selmero.tshirtdiy.activity.HomeJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmero.TestSupport;
import com.selmero.model.ItemDataObject;
import com.selmero.model.ItemInfoDO;
import com.selmero.model.MaterialDO;
import com.selmero.model.ShopCarItemDO;
import com.selmero.tshirtdiy.DiyEditProductActivity;
import com.selmero.tshirtdiy.R;
import com.selmero.widget.autoscrollpager.AutoScrollViewPager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stub.StubServer;

/** The item and material detail, and editing one's own product. */
@RunWith(RobolectricTestRunner.class)
public class ItemJobsTest {
	/**
	 * The stub each test reads and edits; a fresh one is taken before every test.
	 */
	private StubServer stub;

	@Before
	public void setUp() throws Exception {
		stub = TestSupport.stub();
	}

	/** The detail of a product, once loaded. */
	private ItemDetailActivity detail(long itemId, String userId, String... more) throws Exception {
		// The itemId extra is a long and the userId extra a String here; one test passes userId as
		// a long to cover that form.
		Intent intent = new Intent().putExtra("itemId", itemId).putExtra("userId", userId);
		// Extra extras come as key/value pairs, e.g. ("from", "diyPublish", "buyFlag", "0") adds
		// two; an odd count makes more[i + 1] throw.
		for (int i = 0; i < more.length; i += 2)
			intent.putExtra(more[i], more[i + 1]);
		ItemDetailActivity activity = Robolectric.buildActivity(ItemDetailActivity.class, intent).setup().get();
		// A non-empty price shows that the detail reply has been applied, so callers can tap
		// controls that need the product.
		TestSupport.idleMainUntil(() -> text(activity, R.id.item_price).length() > 0, 5000);
		return activity;
	}

	private static View popup() {
		// Throws a NullPointerException when no popup window has been shown yet.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Taps the SKU buttons with these names in the open popup. */
	private static void choose(String... names) {
		for (String name : names)
			click((ViewGroup) popup().findViewById(R.id.item_detail_dynamic_sku_properties), name);
	}

	private static boolean click(ViewGroup group, String name) {
		// Depth-first search of the group for the first Button whose text equals name; true stops
		// the search at every level.
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof Button && name.contentEquals(((Button) child).getText())) {
				child.performClick();
				return true;
			}
			if (child instanceof ViewGroup && click((ViewGroup) child, name))
				return true;
		}
		// False when no button matches; `choose` ignores the result, so an unknown name taps
		// nothing and raises no error.
		return false;
	}

	private ItemMaterialDetailActivity material() throws Exception {
		return Robolectric.buildActivity(ItemMaterialDetailActivity.class, materialIntent()).setup().get();
	}

	private Intent materialIntent() {
		// Material 701 with images under the stub's base URL; the detail screen reads it from the
		// "materialDO" extra.
		MaterialDO material = new MaterialDO();
		material.setMateId("701");
		material.setMateName("卡通1");
		material.setMateUrl(stub.url + "img/ff7043_300x300.png");
		material.setMateUrlsmall(stub.url + "img/ff7043_100x100.png");
		material.setAuthorUserName("小明");
		return new Intent().putExtra("materialDO", material);
	}

	private ItemInfoDO editedItem() throws Exception {
		// Logs in as the author of product 101 so the detail shows the edit control.
		TestSupport.login("13800000001");
		ItemDetailActivity activity = detail(101, "1");
		activity.findViewById(R.id.edit_my_diy_product).performClick();
		// The edit control starts the editor with the product as "itemInfo"; that ItemInfoDO feeds
		// `edit`.
		return (ItemInfoDO) shadowOf(activity).getNextStartedActivity().getSerializableExtra("itemInfo");
	}

	private DiyEditProductActivity edit() throws Exception {
		return Robolectric.buildActivity(DiyEditProductActivity.class, new Intent().putExtra("itemInfo", editedItem()))
				.setup().get();
	}

	@Test
	public void detailShowsTheProductOrClosesOnError() throws Exception {
		ItemDetailActivity activity = detail(101, "1");
		assertEquals("¥69.90", text(activity, R.id.item_price));
		assertEquals("经典圆领T恤", text(activity, R.id.item_detail_title_top_txt));
		assertEquals("星空小熊", text(activity, R.id.item_detail_desc_txt));
		assertEquals("小明", text(activity, R.id.item_detail_title_txt));
		assertEquals("1人点赞", text(activity, R.id.item_detail_zan));
		assertEquals("关注我", text(activity, R.id.focus_my));
		// The detail pager shows the product's three pictures once the price has loaded.
		assertEquals(3, ((AutoScrollViewPager) activity.findViewById(R.id.auto_scroll_view_pager)).getAdapter().getCount());

		// Item 999 is not in the stub, so the screen shows the not-found toast and finishes.
		ItemDetailActivity missing = Robolectric.buildActivity(ItemDetailActivity.class,
				new Intent().putExtra("itemId", 999L)).setup().get();
		waitToast("商品不存在或已下架");
		assertTrue(missing.isFinishing());
	}

	@Test
	public void pictureOpensTheZoomOnce() throws Exception {
		ItemDetailActivity activity = detail(101, "1");
		// Waits for the author's other works first, so the later check shows that returning from
		// zoom does not rebuild that list.
		TestSupport.idleMainUntil(() -> otherWorksCount(activity) == 3, 5000);
		tapBanner((AutoScrollViewPager) activity.findViewById(R.id.auto_scroll_view_pager), 3);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertOpened(ZoomImageActivity.class, next);
		assertEquals(stub.url + "img/ffa726_400x400.png", next.getStringExtra("big_image_url"));
		// Sending RESULT_OK back mimics the zoom screen closing through back.
		shadowOf(activity).receiveResult(next, Activity.RESULT_OK, null);
		// One fragment and still three rows after the result, so handling the result added no
		// second fragment or extra rows.
		TestSupport.idleMainUntil(() -> activity.getSupportFragmentManager().getFragments().size() == 1
				&& otherWorksCount(activity) == 3, 5000);
	}

	private static int otherWorksCount(Activity activity) {
		View rows = activity.findViewById(R.id.item_top20_list);
		// -1 while the list view is absent, distinct from a list with 0 rows.
		return rows == null ? -1 : ((ViewGroup) rows).getChildCount();
	}

	@Test
	public void followAndUnfollowTheAuthor() throws Exception {
		TestSupport.login("13800000001");
		ItemDetailActivity activity = detail(103, "2");
		activity.findViewById(R.id.focus_my).performClick();
		TestSupport.idleMainUntil(() -> "已关注".equals(text(activity, R.id.focus_my)), 5000);
		// The follow writes a "focusUserId":"2" entry into the stub's follows list, and
		// unfollowing removes it.
		assertTrue(stub.list("follows").toString().contains("\"focusUserId\":\"2\""));
		activity.findViewById(R.id.focus_my).performClick();
		TestSupport.idleMainUntil(() -> "关注我".equals(text(activity, R.id.focus_my)), 5000);
		assertFalse(stub.list("follows").toString().contains("\"focusUserId\":\"2\""));
	}

	@Test
	public void likeAndUnlikeNeedLogin() throws Exception {
		ItemDetailActivity guest = detail(103, "2");
		// A guest tapping like is sent to the login screen.
		guest.findViewById(R.id.goodLayout).performClick();
		assertOpened(LoginActivity.class, shadowOf(guest).getNextStartedActivity());

		TestSupport.login("13800000001");
		ItemDetailActivity activity = detail(103, "2");
		assertEquals("0人点赞", text(activity, R.id.item_detail_zan));
		// Each tap toggles the like against the stub and the count follows: 0, 1, 0. The third tap
		// is checked by waiting, without a toast.
		activity.findViewById(R.id.goodLayout).performClick();
		waitToast("已点赞");
		assertEquals("1人点赞", text(activity, R.id.item_detail_zan));
		activity.findViewById(R.id.goodLayout).performClick();
		waitToast("已取消");
		assertEquals("0人点赞", text(activity, R.id.item_detail_zan));
		activity.findViewById(R.id.goodLayout).performClick();
		TestSupport.idleMainUntil(() -> "1人点赞".equals(text(activity, R.id.item_detail_zan)), 5000);
	}

	@Test
	public void tapsBeforeTheDetailHasLoadedDoNothing() throws Exception {
		// the detail request fails (as with no network): the screen stays open without the product
		stub.route("diyproduct/getProductDetail", req -> {
			throw new IllegalStateException("down");
		});
		TestSupport.login("13800000001");
		ItemDetailActivity activity = Robolectric.buildActivity(ItemDetailActivity.class,
				new Intent().putExtra("itemId", 101L).putExtra("userId", "1")).setup().get();
		waitToast("网络错误");
		activity.findViewById(R.id.focus_my).performClick();
		activity.findViewById(R.id.goodLayout).performClick();
		activity.findViewById(R.id.share_item).performClick();
		// No popup means the follow, like and share taps did nothing without a loaded product.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}

	@Test
	public void shareOpensTheWeChatPanel() throws Exception {
		TestSupport.login("13800000001");
		ItemDetailActivity activity = detail(101, "1");
		activity.findViewById(R.id.share_item).performClick();
		View panel = popup();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		// Only checks that both share targets can be tapped without throwing; their results are
		// not checked.
		panel.findViewById(R.id.share_weixin_friend).performClick();
		panel.findViewById(R.id.share_weixin_circle).performClick();
	}

	@Test
	public void skuPopupAddsToTheCart() throws Exception {
		ItemDetailActivity guest = detail(103, "2");
		guest.findViewById(R.id.add_2itemCart_btn).performClick();
		// As a guest, confirming the SKU popup opens login instead of adding to the cart.
		popup().findViewById(R.id.item_detail_buy_confirm_btn).performClick();
		assertOpened(LoginActivity.class, shadowOf(guest).getNextStartedActivity());

		TestSupport.login("13800000001");
		ItemDetailActivity activity = detail(103, "2");
		activity.findViewById(R.id.add_2itemCart_btn).performClick();
		// Size M and the pink color are picked by button text, and the stub stores their ids 2 and
		// 6.
		choose("M", "粉色");
		popup().findViewById(R.id.item_buy_count_add_btn).performClick();
		assertEquals("2", ((TextView) popup().findViewById(R.id.item_buy_count)).getText().toString());
		// The quantity rose to 2, and the total shown is for two of the chosen SKU.
		assertEquals("¥178.0", ((TextView) popup().findViewById(R.id.item_total_price)).getText().toString());
		popup().findViewById(R.id.item_detail_buy_confirm_btn).performClick();
		waitToast("成功加入购物车");
		JSONObject line = stub.find("carts", "cart_productId", "103");
		assertEquals("2", line.getString("cart_sizeId"));
		assertEquals("6", line.getString("color_id"));
		assertEquals("2", line.getString("cart_productNum"));
		assertOpened(ShopCarActivity.class, shadowOf(activity).getNextStartedActivity());
		// After adding to the cart, the detail opens the cart and finishes.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void buyNowGoesToCheckout() throws Exception {
		TestSupport.login("13800000001");
		ItemDetailActivity activity = detail(101, "1");
		activity.findViewById(R.id.item_detail_buy_btn).performClick();
		choose("L", "白色");
		popup().findViewById(R.id.item_detail_buy_confirm_btn).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertOpened(Go2PayActivity.class, next);
		// needPayItems is a list of ItemDataObject wrapping a ShopCarItemDO; the first line
		// carries the chosen size 3, color 1, a count of 1 and the unit price.
		ShopCarItemDO line = (ShopCarItemDO) ((List<ItemDataObject>) next.getSerializableExtra("needPayItems")).get(0).getData();
		assertEquals("101", line.getItemId());
		assertEquals("3", line.getSizeId());
		assertEquals("1", line.getColorId());
		assertEquals("1", line.getItemCount());
		assertEquals("69.90", line.getItemPrice());
	}

	@Test
	public void afterPublishingShareOrCart() throws Exception {
		TestSupport.login("13800000001");
		// From "diyPublish", buyFlag "0" opens the share panel and "1" opens the SKU panel as a
		// popup once the detail loads.
		detail(101, "1", "from", "diyPublish", "buyFlag", "0");
		assertTrue(popup().findViewById(R.id.share_weixin_friend) != null);
		detail(101, "1", "from", "diyPublish", "buyFlag", "1");
		assertTrue(popup().findViewById(R.id.item_detail_sku_panel) != null);
	}

	@Test
	public void authorEditsOwnProduct() throws Exception {
		TestSupport.login("13800000002");
		// Another user's product hides the edit control.
		assertEquals(View.GONE, detail(101, "1").findViewById(R.id.edit_my_diy_product).getVisibility());
		// Product 108 belongs to this user but is off the shelf, so edit shows a toast instead of
		// opening the editor.
		ItemDetailActivity offShelf = detail(108, "2");
		offShelf.findViewById(R.id.edit_my_diy_product).performClick();
		waitToast("该商品已下架");

		TestSupport.login("13800000001");
		ItemDetailActivity activity = detail(101, "1");
		activity.findViewById(R.id.edit_my_diy_product).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertOpened(DiyEditProductActivity.class, next);
		assertEquals(Long.valueOf(101), ((ItemInfoDO) next.getSerializableExtra("itemInfo")).getItemId());
		// A cancelled result from the editor still finishes the detail.
		shadowOf(activity).receiveResult(next, Activity.RESULT_CANCELED, null);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void cartIconAndGoDiy() throws Exception {
		ItemDetailActivity guest = detail(101, "1");
		// The cart control is image-only; its word comes from the label next to it.
		assertEquals("购物车", HomeJobsTest.wordOn(guest.findViewById(R.id.detail_shopping_cart)));
		guest.findViewById(R.id.detail_shopping_cart).performClick();
		assertOpened(LoginActivity.class, shadowOf(guest).getNextStartedActivity());
		guest.findViewById(R.id.item_2my_diy).performClick();
		assertOpened(DiyProxyActivity.class, shadowOf(guest).getNextStartedActivity());
		// The proxy forwards straight to DIYActivity and finishes itself.
		DiyProxyActivity proxy = Robolectric.buildActivity(DiyProxyActivity.class).setup().get();
		assertOpened(com.selmero.tshirtdiy.DIYActivity.class, shadowOf(proxy).getNextStartedActivity());
		assertTrue(proxy.isFinishing());

		TestSupport.login("13800000001");
		ItemDetailActivity activity = detail(101, "1");
		activity.findViewById(R.id.detail_shopping_cart).performClick();
		assertOpened(ShopCarActivity.class, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void zoomShowsThePictureAndBackReturns() throws Exception {
		ZoomImageActivity activity = Robolectric.buildActivity(ZoomImageActivity.class,
				new Intent().putExtra("big_image_url", stub.url + "img/ffa726_400x400.png")).setup().get();
		ImageView picture = (ImageView) activity.findViewById(R.id.zoom_image_view);
		// Waits until the loaded picture is 400 px wide, the size of the big image, not a
		// placeholder.
		TestSupport.idleMainUntil(() -> picture.getDrawable() != null && picture.getDrawable().getIntrinsicWidth() == 400, 5000);
		// Back through onKeyDown sets RESULT_OK and finishes, which the detail relies on when the
		// zoom closes.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void materialDetailPictureAndCart() throws Exception {
		ItemMaterialDetailActivity activity = material();
		assertEquals("卡通1", text(activity, R.id.item_detail_title_top_txt));
		assertEquals("小明", text(activity, R.id.item_detail_title_txt));
		// The main picture opens zoom with the material's large URL, not the small one.
		activity.findViewById(R.id.item_detail_main_pic).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertOpened(ZoomImageActivity.class, next);
		assertEquals(stub.url + "img/ff7043_300x300.png", next.getStringExtra("big_image_url"));
		activity.findViewById(R.id.detail_shopping_cart).performClick();
		assertOpened(LoginActivity.class, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void authorsOtherWorksOpenTheirDetail() throws Exception {
		// the author's public products: 101, 102, 105; the user id may come as a long (order detail)
		ItemDetailActivity activity = Robolectric.buildActivity(ItemDetailActivity.class,
				new Intent().putExtra("itemId", 101L).putExtra("userId", 1L)).setup().get();
		TestSupport.idleMainUntil(() -> otherWorksCount(activity) == 3, 5000);
		((ViewGroup) activity.findViewById(R.id.item_top20_list)).getChildAt(1).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertOpened(ItemDetailActivity.class, next);
		assertEquals(102L, next.getLongExtra("itemId", 0));
		// The next detail gets product 102 and the user id as the String "1", whichever form came
		// in.
		assertEquals("1", next.getStringExtra("userId"));
	}

	@Test
	public void loadingClosesWhenTheProductsFailAndOneListAfterARecreation() throws Exception {
		// The route for products using the material throws, so the screen must close its loading
		// dialog after the error toast.
		stub.route("diyproduct/getDiyProductByMateId", req -> {
			throw new IllegalStateException("down");
		});
		material();
		waitToast("网络错误");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// With the route restored, two products load. After recreate the list again has two rows,
		// the dialog is closed and there is one fragment.
		stub.reset();
		ActivityController<ItemMaterialDetailActivity> controller = Robolectric.buildActivity(ItemMaterialDetailActivity.class,
				materialIntent()).setup();
		TestSupport.idleMainUntil(() -> otherWorksCount(controller.get()) == 2, 5000);
		controller.recreate();
		TestSupport.idleMainUntil(() -> otherWorksCount(controller.get()) == 2
				&& !ShadowDialog.getLatestDialog().isShowing(), 5000);
		assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
	}

	@Test
	public void productsUsingTheMaterialOpenTheirDetail() throws Exception {
		// material 701 is on 101 and 104 (106 is only its author's)
		ItemMaterialDetailActivity activity = material();
		// Row 1 is product 104, whose author is user 2.
		TestSupport.idleMainUntil(() -> otherWorksCount(activity) == 2, 5000);
		((ViewGroup) activity.findViewById(R.id.item_top20_list)).getChildAt(1).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(104L, next.getLongExtra("itemId", 0));
		assertEquals("2", next.getStringExtra("userId"));
	}

	@Test
	public void editShowsPricesTitleAndVisibility() throws Exception {
		DiyEditProductActivity activity = edit();
		// The total 69.90 is the original price 49.9 plus the markup 20.
		assertEquals("溢价:20", text(activity, R.id.diy_item_yijia));
		assertEquals("商品原价:49.9", text(activity, R.id.diy_item_yuanjia));
		assertEquals("总价:69.90", text(activity, R.id.diy_item_total_price));
		assertEquals("星空小熊", text(activity, R.id.diy_item_desc));
		// The visibility radio starts on the everyone option for a public product.
		assertTrue(((android.widget.RadioButton) activity.findViewById(R.id.see_by_all_rd)).isChecked());
	}

	@Test
	public void saveTitleAndVisibility() throws Exception {
		DiyEditProductActivity activity = edit();
		((TextView) activity.findViewById(R.id.diy_item_desc)).setText("星空小熊二代");
		// The self-only option saves as up_state 0 on product 101.
		activity.findViewById(R.id.see_by_self_rd).performClick();
		activity.findViewById(R.id.diy_item_save).performClick();
		// Saving asks for confirmation first; then the editor opens the detail of 101 and
		// finishes.
		confirmDialog();
		waitToast("修改成功");
		JSONObject product = stub.find("products", "id", 101);
		assertEquals("星空小熊二代", product.getString("title"));
		assertEquals(0, product.getInt("up_state"));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertOpened(ItemDetailActivity.class, next);
		assertEquals(101L, next.getLongExtra("itemId", 0));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void deleteClosesTheDetail() throws Exception {
		DiyEditProductActivity activity = edit();
		activity.findViewById(R.id.diy_item_delete).performClick();
		confirmDialog();
		waitToast("删除成功");
		// After confirmed deletion the stub no longer has product 101, and RESULT_OK tells the
		// detail to close.
		assertNull(stub.find("products", "id", 101));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}
}
