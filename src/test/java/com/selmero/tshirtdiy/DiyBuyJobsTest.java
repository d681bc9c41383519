/*
 * Drives the designer's save, the publish screen and the cart screen under Robolectric against the
 * stub server, reusing the helpers of DiyJobsTest. The screens hand bitmaps to each other through
 * static fields (DIYBitmapUtil.bitmapMap, DIYActivity.tmpBitmap0, BuyActivity.resultBitmap and
 * effectBitmap), so setUp clears them and each screen helper fills them before building its
 * activity. Outcomes are checked through the stub's stored rows and files and by reading the
 * product back through the API.
 */
package com.selmero.tshirtdiy;

import static com.selmero.tshirtdiy.DiyJobsTest.addText;
import static com.selmero.tshirtdiy.DiyJobsTest.confirm;
import static com.selmero.tshirtdiy.DiyJobsTest.dialog;
import static com.selmero.tshirtdiy.DiyJobsTest.idle;
import static com.selmero.tshirtdiy.DiyJobsTest.openDesigner;
import static com.selmero.tshirtdiy.DiyJobsTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmero.TestSupport;
import com.selmero.constant.DESUtil;
import com.selmero.data.MData;
import com.selmero.okhttp.OkHttpClientUtil;
import com.selmero.tshirtdiy.activity.ItemDetailActivity;
import com.selmero.tshirtdiy.activity.LoginActivity;
import com.selmero.utils.DIYBitmapUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashMap;

import stub.StubServer;

/** A design saved and published (or bought for oneself) as a product, a design added to the cart. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiyBuyJobsTest {
	/**
	 * Kept so tests can look into the stub's tables (list, find) and uploaded files (stored).
	 */
	StubServer stub;

	@Before
	public void setUp() throws Exception {
		stub = TestSupport.stub();
		// Static state lives on between tests in the same JVM; without this reset an earlier
		// test's layer or bitmaps could satisfy the assertions.
		DIYActivity.tmpBitmap0 = null;
		DIYBitmapUtil.bitmapMap.clear();
	}

	/** The publish screen as the designer hands it over: shirt 1 in colour 1 with material 701. */
	DiyPublishActivity openPublish() {
		// The publish screen takes its pictures from bitmapMap, not from the intent, so both must
		// be there before it is built.
		DIYBitmapUtil.bitmapMap.put("effectBit", Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888));
		DIYBitmapUtil.bitmapMap.put("resultBit", Bitmap.createBitmap(1800, 2500, Bitmap.Config.ARGB_8888));
		MateDate mate = new MateDate();
		mate.mate_id = "701";
		// The price goes in as the String "49.9" here, while BuyActivity gets it as a float; the
		// material map is keyed by the material id 701.
		Intent intent = new Intent().putExtra("price", "49.9").putExtra("name", "经典圆领T恤").putExtra("styleid", "1")
				.putExtra("colorid", "1").putExtra("mateData", new HashMap<>(Collections.singletonMap("701", mate)));
		return Robolectric.buildActivity(DiyPublishActivity.class, intent).setup().get();
	}

	/** Publishes or buys and answers the product shown next. */
	JSONObject submit(DiyPublishActivity p, int button) throws Exception {
		// confirm presses the positive button of the latest dialog and runs the looper; started
		// then waits for ItemDetailActivity, skipping other starts.
		p.findViewById(button).performClick();
		confirm();
		Intent detail = started(p, ItemDetailActivity.class);
		assertTrue(p.isFinishing());
		HashMap<String, String> params = new HashMap<>();
		// The product is fetched by the itemId extra; a missing extra would ask for id 0.
		params.put("id", String.valueOf(detail.getLongExtra("itemId", 0)));
		JSONObject product = OkHttpClientUtil.doPost(MData.url + "diyproduct/getProductDetail", params).getJSONObject("data");
		// The intent's buyFlag is added to the product so callers can tell a publish ("0") from a
		// buy ("1").
		product.put("buyFlag", detail.getStringExtra("buyFlag"));
		return product;
	}

	ActivityController<BuyActivity> buyScreen() {
		// Set before building, because the cart screen reads these statics while it is created.
		BuyActivity.resultBitmap = Bitmap.createBitmap(1800, 2500, Bitmap.Config.ARGB_8888);
		BuyActivity.effectBitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
		// The cart screen takes the price as a float; two items make 2 × 49.9 = 99.80.
		Intent intent = new Intent().putExtra("price", 49.9f).putExtra("name", "经典圆领T恤").putExtra("styleid", "1")
				.putExtra("colorid", "2");
		// Returns the controller, not the activity, so a test can recreate the screen.
		return Robolectric.buildActivity(BuyActivity.class, intent).setup();
	}

	BuyActivity openBuy() {
		return buyScreen().get();
	}

	@Test
	public void savingADesignHandsItToThePublishScreen() throws Exception {
		DIYActivity a = openDesigner();
		a.findViewById(R.id.btn_save).performClick();
		// Without a logged-in user, saving starts LoginActivity for a result instead of the
		// publish flow.
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
		// The login is done directly; the designer is not rerun, and the next save goes through.
		TestSupport.login("13800000001");
		addText(a, "夏天");
		a.findViewById(R.id.btn_save).performClick();
		confirm();
		Intent publish = started(a, DiyPublishActivity.class);
		assertEquals("49.9", publish.getStringExtra("price"));
		assertEquals("1", publish.getStringExtra("styleid"));
		assertEquals("1", publish.getStringExtra("colorid"));
		// The saved result bitmap is the 1800-px-wide print, next to the smaller effect picture.
		assertEquals(1800, DIYBitmapUtil.bitmapMap.get("resultBit").getWidth());
		assertNotNull(DIYBitmapUtil.bitmapMap.get("effectBit"));
	}

	@Test
	public void premiumGivesTheTotal() throws Exception {
		DiyPublishActivity p = openPublish();
		assertEquals("商品原价:49.9", ((TextView) p.findViewById(R.id.diy_item_yuanjia)).getText().toString());
		EditText premium = (EditText) p.findViewById(R.id.diy_item_yijia);
		premium.setText("10");
		// The total is recomputed when the premium field loses focus, so the listener is called by
		// hand: 49.9 + 10 = 59.9.
		premium.getOnFocusChangeListener().onFocusChange(premium, false);
		assertEquals("总价:59.9", ((TextView) p.findViewById(R.id.diy_item_total_price)).getText().toString());
		// a lone decimal point is no premium
		premium.setText(".");
		// With just "." the total stays at 49.9, and publishing is refused with a toast.
		premium.getOnFocusChangeListener().onFocusChange(premium, false);
		assertEquals("总价:49.9", ((TextView) p.findViewById(R.id.diy_item_total_price)).getText().toString());
		p.findViewById(R.id.diy_item_publish).performClick();
		assertEquals("请输入溢价", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPublishedDesignAppearsAsAProduct() throws Exception {
		TestSupport.login("13800000001");
		DiyPublishActivity p = openPublish();
		((EditText) p.findViewById(R.id.diy_item_yijia)).setText("10");
		((EditText) p.findViewById(R.id.diy_item_desc)).setText("我的夏天");
		// Publishing with premium 10 and a description must create the product that
		// ItemDetailActivity is opened on.
		JSONObject product = submit(p, R.id.diy_item_publish);
		assertEquals("0", product.getString("buyFlag"));
		assertEquals("我的夏天", product.getString("title"));
		// A published product costs the original price plus the premium (49.9 + 10 = 59.9) and has
		// up_state 2.
		assertEquals("59.9", product.getString("price"));
		assertEquals(2, product.getInt("up_state"));
		assertEquals(701, product.getInt("material_id"));
		// A non-null stored file means the design picture was uploaded and the product points at
		// it.
		assertNotNull(stub.stored(product.getString("pic_url")));
		JSONObject list = OkHttpClientUtil.doPost(MData.url + "diyproduct/getProductInfo", new HashMap<String, String>());
		// The product list comes back DES-encrypted in message; after decryption the new id must
		// appear in it.
		assertTrue(DESUtil.decryptDES(list.getString("message"), "CHANGEME").contains("\"id\":" + product.get("id")));
	}

	@Test
	public void aDesignBoughtForOneselfStaysPrivate() throws Exception {
		TestSupport.login("13800000001");
		JSONObject product = submit(openPublish(), R.id.diy_item_buy);
		assertEquals("1", product.getString("buyFlag"));
		// Bought for oneself, the product keeps the original price and gets up_state 0, unlike a
		// published one.
		assertEquals("49.9", product.getString("price"));
		assertEquals(0, product.getInt("up_state"));
	}

	@Test
	public void menuBuyHandsTheDesignToTheCartScreen() throws Exception {
		DIYActivity a = openDesigner();
		addText(a, "夏天");
		// The buy menu item hands the current design to BuyActivity through its static bitmaps.
		shadowOf(a).clickMenuItem(R.id.acction_buy);
		Intent buy = started(a, BuyActivity.class);
		assertEquals(49.9f, buy.getFloatExtra("price", 0), 0.001f);
		assertEquals(1800, BuyActivity.resultBitmap.getWidth());
		// The effect picture is scaled so that its longer side is at most 400 px.
		assertTrue(Math.max(BuyActivity.effectBitmap.getWidth(), BuyActivity.effectBitmap.getHeight()) <= 400);
	}

	@Test
	public void sizesQuantityAndTotal() throws Exception {
		BuyActivity b = openBuy();
		GridLayout sizes = (GridLayout) b.findViewById(R.id.sizeLayout);
		// The size cells load asynchronously; the seed gives four, and buying stays disabled until
		// one is picked.
		idle(() -> sizes.getChildCount() == 4);
		assertFalse(b.findViewById(R.id.btn_buy).isEnabled());
		sizes.getChildAt(1).performClick();
		assertTrue(b.findViewById(R.id.btn_buy).isEnabled());
		// The plus button raises the quantity to 2, shown as ¥99.80 with two decimals.
		b.findViewById(R.id.btn_jia).performClick();
		assertEquals("¥99.80", ((TextView) b.findViewById(R.id.tv_sumMoney)).getText().toString());
		b.findViewById(R.id.tv_sizedes).performClick();
		assertNotNull(started(b, SizedesActivity.class));
	}

	@Test
	public void aRotatedCartScreenKeepsTheDesign() throws Exception {
		ActivityController<BuyActivity> c = buyScreen();
		// recreate stands for a rotation; the design must survive in the statics and on the new
		// ImageView.
		c.recreate();
		BuyActivity b = c.get();
		assertNotNull(((ImageView) b.findViewById(R.id.img1)).getDrawable());
		GridLayout sizes = (GridLayout) b.findViewById(R.id.sizeLayout);
		idle(() -> sizes.getChildCount() == 4);
		assertFalse(BuyActivity.effectBitmap.isRecycled());
	}

	@Test
	public void aDesignIsAddedToTheCart() throws Exception {
		TestSupport.login("13800000001");
		BuyActivity b = openBuy();
		GridLayout sizes = (GridLayout) b.findViewById(R.id.sizeLayout);
		idle(() -> sizes.getChildCount() == 4);
		// The third size cell, which the cart row records as size id "3".
		sizes.getChildAt(2).performClick();
		b.findViewById(R.id.btn_buy).performClick();
		// The progress dialog shows first, so the wait skips it until the result alert is the
		// latest dialog.
		idle(() -> dialog() != null && !(dialog() instanceof android.app.ProgressDialog));
		assertEquals("已添加到购物车,详情请到购物车查看", shadowOf(dialog()).getMessage().toString());
		JSONObject cart = stub.list("carts").getJSONObject(0);
		// Compared as a string, since the stub may store the id as a number; 1 is the user logged
		// in above.
		assertEquals("1", cart.get("usin_id").toString());
		assertEquals("3", cart.getString("cart_sizeId"));
		// The cart row points at a product made for the design, whose picture must be stored.
		JSONObject product = stub.find("products", "id", cart.get("cart_productId"));
		assertNotNull(stub.stored(product.getString("pic_url")));
		confirm();
		assertTrue(b.isFinishing());
		// Confirming the alert finishes the screen and sets the static action to "shopcar" on both
		// main activities.
		assertEquals("shopcar", MainActivity.action);
		assertEquals("shopcar", MainActivity_old.action);
		// Reset here because these statics would otherwise carry over into later tests.
		MainActivity.action = MainActivity_old.action = null;
	}
}
