/*
 * Tests the DIY designer and the screens it starts (styles, materials, masks, doodles, stickers,
 * text, the wardrobe, size and help, simulation) under Robolectric with native graphics, against
 * the stub server. Screens started for a result are run by hand: child builds the activity from
 * the parent's pending intent, the test drives it, and back feeds the child's result code and
 * intent to the parent. Asynchronous loads are waited for with idle, which runs the main looper
 * until a condition holds or 10 seconds of real time pass. Bitmaps pass from child to parent
 * through the static DIYActivity.tmpBitmap0, which setUp clears. The static helpers are shared
 * with DiyBuyJobsTest.
 */
package com.selmero.tshirtdiy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.selmero.TestSupport;
import com.selmero.bean.TextStyleBean;
import com.selmero.touchview.MImage;
import com.selmero.tshirtdiy.activity.SettingActivity;
import com.selmero.utils.DBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.BooleanSupplier;

import stub.StubServer;

/** The DIY designer: the shirt, its styles and colours, the layer screens, my shirts, help. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiyJobsTest {
	/**
	 * Kept so tests can replace a request code's answer (code) and go back to the seed (reset).
	 */
	StubServer stub;

	@Before
	public void setUp() throws Exception {
		stub = TestSupport.stub();
		// The static hand-off bitmap; left over from an earlier test it could pass for a new
		// layer.
		DIYActivity.tmpBitmap0 = null;
	}

	static void idle(BooleanSupplier condition) throws InterruptedException {
		// Bounded in real time, so a condition that never holds fails the test rather than hanging
		// it.
		TestSupport.idleMainUntil(condition, 10000);
	}

	static LinearLayout colors(Activity a) {
		// The colour swatches of the current style; their count shows which style's colours have
		// loaded.
		return (LinearLayout) a.findViewById(R.id.layout_colors);
	}

	/** The designer with the first style's background and colour swatches loaded. */
	static DIYActivity openDesigner() throws Exception {
		DIYActivity a = Robolectric.buildActivity(DIYActivity.class).setup().get();
		// Waits for all three: the first style's three swatches, its shirt background and the end
		// of the busy state, each of which finishes on its own.
		idle(() -> colors(a).getChildCount() == 3 && a.mView.isSetBG() && !a.isBusy);
		return a;
	}

	/** Runs the screen the parent started for a result. */
	static <T extends Activity> T child(Activity parent, Class<T> type) {
		// Peeks only, so the same entry stays queued for back to take later.
		Intent intent = shadowOf(parent).peekNextStartedActivityForResult().intent;
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// The child is built from the parent's own intent, so its extras are exactly those the
		// parent sent.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Hands the finished child's result back to the parent. */
	static void back(Activity parent, Activity child) {
		// Consumes the started-for-result entry; calling child then back once per screen keeps
		// this queue in step.
		IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
		// Delivered as the parent's onActivityResult, with the code and intent the child set
		// before finishing.
		shadowOf(parent).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Waits for the parent to start a screen of that type (earlier starts are passed over). */
	static Intent started(Activity parent, Class<?> type) throws InterruptedException {
		// A one-element array, because the lambda cannot assign a local variable.
		Intent[] found = new Intent[1];
		idle(() -> {
			// Takes started activities off the queue one by one; those of another type are dropped
			// for good, and the scan stops at the first match.
			for (Intent i; found[0] == null && (i = shadowOf(parent).getNextStartedActivity()) != null;)
				if (type.getName().equals(i.getComponent().getClassName()))
					found[0] = i;
			return found[0] != null;
		});
		return found[0];
	}

	static AlertDialog dialog() {
		// The latest alert dialog of the whole app; confirm assumes one is showing.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void confirm() {
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs what the button click posted before the caller checks its effects.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	static View popup() {
		// The content of the latest popup window, such as the designer's more menu.
		return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	static GridView grid(Activity a, int id) {
		// Counts, selection and item clicks go to the GridView inside the pull-to-refresh wrapper.
		return ((PullToRefreshGridView) a.findViewById(id)).getRefreshableView();
	}

	static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are equal and the meta state is 0, which is all these views
		// read.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** A pull from the end of a pull-to-refresh list: the next page. */
	static void pullUp(View list) {
		// Starts 10 px above the bottom and moves to y 10 in ten steps: for height 400, from 390
		// in steps of 38 px (352, 314, ... 10).
		float x = list.getWidth() / 2f, from = list.getHeight() - 10;
		touch(list, MotionEvent.ACTION_DOWN, x, from);
		for (int i = 1; i <= 10; i++)
			touch(list, MotionEvent.ACTION_MOVE, x, from - (from - 10) * i / 10);
		// Lifting at the top ends the pull; the library decides whether it went far enough to
		// load.
		touch(list, MotionEvent.ACTION_UP, x, 10);
	}

	static void enableGles2(Context context) {
		ConfigurationInfo info = new ConfigurationInfo();
		// reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 reports OpenGL
		// ES 2.0.
		info.reqGlEsVersion = 0x20000;
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
	}

	/** A text layer through the text screen (btn5). */
	static Bitmap addText(DIYActivity a, String text) {
		// btn5 starts TextActivity for a result.
		a.findViewById(R.id.btn5).performClick();
		TextActivity t = child(a, TextActivity.class);
		// The edit button opens a dialog whose custom frame holds the EditText as its first child.
		t.findViewById(R.id.btn_edit).performClick();
		((EditText) ((ViewGroup) dialog().findViewById(android.R.id.custom)).getChildAt(0)).setText(text);
		confirm();
		// btn_right finishes the text screen and leaves the rendered text in tmpBitmap0, read here
		// before back hands the result to the designer.
		t.findViewById(R.id.btn_right).performClick();
		Bitmap layer = DIYActivity.tmpBitmap0;
		back(a, t);
		return layer;
	}

	@Test
	public void designerOpensOnTheFirstStyleAndItsColours() throws Exception {
		DIYActivity a = openDesigner();
		assertEquals("经典圆领T恤", a.selectItem.prin_title);
		assertEquals("1", a.selectItem.prpi_colorid);
		// A non-empty print area shows that it was computed once the background had loaded.
		assertTrue(a.mView.getEditRect().width() > 0);
	}

	@Test
	public void printAreaFitsTheViewFromItsFirstMeasure() {
		com.selmero.touchview.SingleTouchView view = new com.selmero.touchview.SingleTouchView(org.robolectric.RuntimeEnvironment.getApplication());
		// Only measured, never laid out: the print area must already be right after onMeasure.
		view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		// the 2500x3500 design in 980x1820 (padding 50): scale 0.392, the print area from (187.2, 548.4)
		assertEquals(187.2f, view.getEditRect().left, 1f);
		assertEquals(548.4f, view.getEditRect().top, 1f);
	}

	@Test
	public void aStyleWrittenAndReadBackKeepsWhereItsPicturesSit() {
		com.selmero.bean.StyleBean style = new com.selmero.bean.StyleBean(), back = new com.selmero.bean.StyleBean();
		// The offsets sit inside the imgs array and must survive a toJsonObj and init round trip.
		assertTrue(style.init("{\"name\":\"圆领T恤\",\"price\":59,\"img\":\"a.png\",\"imgs\":[{\"name\":\"正面\",\"img\":\"f.png\",\"offsetx\":120,\"offsety\":80}]}"));
		assertTrue(back.init(style.toJsonObj().toString()));
		assertEquals(120, back.imgs.get(0).offsetx);
		assertEquals(80, back.imgs.get(0).offsety);
	}

	@Test
	public void swatchShowsThatColoursShirtAndPrintArea() throws Exception {
		DIYActivity a = openDesigner();
		float top = a.mView.getEditRect().top;
		// The second swatch is colour 2, whose shirt the seed puts 150 px lower, so the print area
		// moves down.
		colors(a).getChildAt(1).performClick();
		idle(() -> "2".equals(a.selectItem.prpi_colorid) && !a.isBusy);
		assertEquals(150, a.mView.getOffsetTop());
		assertTrue(a.mView.getEditRect().top > top);
	}

	@Test
	public void styleScreenPicksAStyleThatBecomesTheShirt() throws Exception {
		DIYActivity a = openDesigner();
		a.findViewById(R.id.btn1).performClick();
		StyleActivity s = child(a, StyleActivity.class);
		GridView grid = grid(s, R.id.grivView);
		// Six styles fill the first page; the selection moves to the last one so that a pull from
		// the end is possible.
		idle(() -> grid.getCount() == 6);
		grid.setSelection(5);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// a pull the server refuses stops spinning and the next one asks for the same page
		stub.code(100105, req -> StubServer.old(false, "维护中", null));
		pullUp(s.findViewById(R.id.grivView));
		idle(() -> "维护中".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(((PullToRefreshGridView) s.findViewById(R.id.grivView)).isRefreshing());
		// After the reset the next pull must ask for the same page again, which brings a seventh
		// style.
		stub.reset();
		pullUp(s.findViewById(R.id.grivView));
		idle(() -> grid.getCount() == 7);
		// The seventh style is under maintenance: the tap only shows a toast and the screen stays
		// open.
		grid.performItemClick(null, 6, 0);
		idle(() -> "此款式正在维护中!".equals(ShadowToast.getTextOfLatestToast()));
		View cell = grid.getAdapter().getView(1, null, grid);
		assertEquals("V领短袖T恤", ((TextView) cell.findViewById(R.id.tv1)).getText().toString());
		// The style's price is shown with two decimals.
		assertEquals("¥59.00", ((TextView) cell.findViewById(R.id.tv2)).getText().toString());
		// Clicking the real cell picks style 2 and finishes the screen with it as the result.
		grid.performItemClick(cell, 1, 0);
		idle(s::isFinishing);
		back(a, s);
		// Style 2 has two colours, and its first item, 201, becomes the shirt.
		idle(() -> colors(a).getChildCount() == 2 && !a.isBusy);
		assertEquals("2", a.currentStyleBean.prin_id);
		assertEquals("201", a.selectItem.prpi_id);
	}

	@Test
	public void filterDrawerNarrowsTheStyles() throws Exception {
		StyleActivity s = Robolectric.buildActivity(StyleActivity.class).setup().get();
		GridView grid = grid(s, R.id.grivView);
		ListView drawer = (ListView) s.findViewById(R.id.lv_drawer);
		// Six styles and three filter categories load on their own.
		idle(() -> grid.getCount() == 6 && drawer.getCount() == 3);
		s.findViewById(R.id.btn_right).performClick();
		// The first category opens its three values; the second is picked and both the value list
		// and the drawer are confirmed.
		drawer.performItemClick(null, 0, 0);
		ListView values = (ListView) s.findViewById(R.id.menusub_listview);
		idle(() -> values.getCount() == 3);
		values.performItemClick(null, 1, 0);
		s.findViewById(R.id.tv_sure).performClick();
		s.findViewById(R.id.tv_Dsure).performClick();
		// Only one style matches the chosen value.
		idle(() -> grid.getCount() == 1);
		assertEquals("V领T恤", ((com.selmero.bean.StyleBean) grid.getAdapter().getItem(0)).prin_name);
		View row = drawer.getAdapter().getView(0, null, drawer);
		// The drawer row then shows the chosen value where it showed all before.
		assertEquals("V领", ((TextView) row.findViewById(R.id.tv_all)).getText().toString());
	}

	@Test
	public void imageButtonOffersMaterialGalleryAndCamera() throws Exception {
		DIYActivity a = openDesigner();
		a.findViewById(R.id.btn2).performClick();
		// Four ways to add a picture; the first opens the material screen for REQUEST_SUCAI.
		assertEquals(4, dialog().getListView().getCount());
		dialog().getListView().performItemClick(null, 0, 0);
		assertEquals(DIYActivity.REQUEST_SUCAI, shadowOf(a).getNextStartedActivityForResult().requestCode);
		for (int i = 0; i < 10; i++)
			a.mView.addMImage(new MImage(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
		a.findViewById(R.id.btn2).performClick();
		assertEquals("最多只能添加10个图片素材", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void galleryPhotoIsCroppedThenMasked() throws Exception {
		DIYActivity a = openDesigner();
		a.findViewById(R.id.btn2).performClick();
		dialog().getListView().performItemClick(null, 1, 0);
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		// A picked gallery photo goes to the crop action, and the crop result goes on to
		// MaskActivity with the path of tempFile.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		IntentForResult mask = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MaskActivity.class.getName(), mask.intent.getComponent().getClassName());
		assertEquals(a.tempFile.getPath(), mask.intent.getStringExtra("data"));
	}

	@Test
	public void aMaterialEndsUpOnTheShirt() throws Exception {
		DIYActivity a = openDesigner();
		a.findViewById(R.id.btn2).performClick();
		dialog().getListView().performItemClick(null, 0, 0);
		SucaiActivity s = child(a, SucaiActivity.class);
		LinearLayout tabs = (LinearLayout) s.findViewById(R.id.layout);
		GridView grid = grid(s, R.id.gridView1);
		// The material screen loads two category tabs and eight materials for the first one.
		idle(() -> tabs.getChildCount() == 2 && grid.getCount() == 8);
		tabs.getChildAt(1).performClick();
		// The second tab holds two materials.
		idle(() -> grid.getCount() == 2);
		grid.performItemClick(null, 1, 0);
		idle(s::isFinishing);
		// The chosen material arrives as a 300-px-wide bitmap before back passes the result on.
		assertEquals(300, DIYActivity.tmpBitmap0.getWidth());
		back(a, s);
		// the mask screen (GPUImage, no OpenGL here) hands the framed picture back as it would
		IntentForResult mask = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MaskActivity.class.getName(), mask.intent.getComponent().getClassName());
		// RESULT_OK without an intent is enough for the designer to add the layer, named by
		// material id 722 and recorded in mateDateMap.
		shadowOf(a).receiveResult(mask.intent, Activity.RESULT_OK, null);
		assertEquals(1, a.mView.getMImagesCount());
		assertEquals("722", a.mView.getStandMImages().get(0).imgName);
		assertTrue(a.mateDateMap.containsKey("722"));
		// later layers are not the material's; deleting its layer drops it
		addText(a, "文字");
		// The new text layer now comes first in the standing list, ahead of the material's layer.
		assertFalse("722".equals(a.mView.getStandMImages().get(0).imgName));
		android.graphics.RectF area = a.mView.getEditRect();
		// For a 300 × 400 print area this is 96 px up and left of the centre, a point the
		// assertion below shows falls on the material's layer.
		float half = Math.min(area.width(), area.height()) / 3 - 4;
		touch(a.mView, MotionEvent.ACTION_DOWN, area.centerX() - half, area.centerY() - half);
		touch(a.mView, MotionEvent.ACTION_UP, area.centerX() - half, area.centerY() - half);
		assertEquals("722", a.mView.getSelectedImage().imgName);
		a.mView.deleteCurrentLevel();
		// Deleting the material's layer also drops its entry from mateDateMap.
		assertFalse(a.mateDateMap.containsKey("722"));
	}

	@Test
	public void aPullAfterAFailedFirstMaterialPageLoadsIt() throws Exception {
		// The first material page is refused, so the screen opens with nothing but the toast.
		stub.code(100104, req -> StubServer.old(false, "维护中", null));
		SucaiActivity s = Robolectric.buildActivity(SucaiActivity.class).setup().get();
		idle(() -> "维护中".equals(ShadowToast.getTextOfLatestToast()));
		stub.reset();
		// A pull after the reset must load the first page (eight materials), not skip to the next.
		pullUp(s.findViewById(R.id.gridView1));
		GridView grid = grid(s, R.id.gridView1);
		idle(() -> grid.getCount() == 8);
	}

	/**
	 * A mask screen on a material, with OpenGL ES 2 reported: the picture runs through GPUImage up to its EGL pixel
	 * buffer, the device's OpenGL, which this host lacks.
	 */
	static <T extends Activity> T maskScreen(Class<T> type) {
		// Reports OpenGL ES 2 so the screen takes the GPUImage path; setup must then fail with a
		// LinkageError naming EGL.
		enableGles2(org.robolectric.RuntimeEnvironment.getApplication());
		// The input picture; the mask screen takes it, which the first mask test checks as null
		// afterwards.
		DIYActivity.tmpBitmap0 = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		org.robolectric.android.controller.ActivityController<T> c = Robolectric.buildActivity(type);
		try {
			c.setup();
			// Reaching this line would mean OpenGL ran, which this host cannot do.
			fail("OpenGL ran");
		} catch (LinkageError e) {
			assertTrue(e.getMessage().contains("EGL"));
		}
		// The activity instance is returned even though setup stopped part way.
		return c.get();
	}

	@Test
	public void maskScreenListsFramesAndFiltersThePictureThroughGpuImage() throws Exception {
		MaskActivity m = maskScreen(MaskActivity.class);
		assertNull(DIYActivity.tmpBitmap0);
		GridView frames = (GridView) m.findViewById(R.id.gridView1);
		// Three frames come from the stub; the 23 filters are listed without waiting.
		idle(() -> frames.getAdapter() != null && frames.getCount() == 3);
		GridView filters = (GridView) m.findViewById(R.id.gridView2);
		assertEquals(23, filters.getCount());
		// no filtered picture came out (OpenGL): a filter tap still goes on to GPUImage
		try {
			// A filter tap goes to GPUImage again and so fails the same way.
			filters.performItemClick(null, 1, 0);
			fail("OpenGL ran");
		} catch (LinkageError e) {
		}
		// the framed picture: a tap toggles the panels, a drag moves the picture and a new layout keeps it there
		com.selmero.widget.MaskView view = (com.selmero.widget.MaskView) m.findViewById(R.id.img1);
		Bitmap picture = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		picture.eraseColor(0xFFFF0000);
		// A red 100 × 100 picture set directly, measured and laid out at 300 × 300.
		view.setSrcImg(picture);
		int exactly = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY);
		view.measure(exactly, exactly);
		view.layout(0, 0, 300, 300);
		// A tap without movement hides the layout_mask panel.
		touch(view, MotionEvent.ACTION_DOWN, 150, 150);
		touch(view, MotionEvent.ACTION_UP, 150, 150);
		assertEquals(View.GONE, m.findViewById(R.id.layout_mask).getVisibility());
		touch(view, MotionEvent.ACTION_DOWN, 150, 150);
		// A drag by 30 × 10; measuring again must not throw the picture back to where it was.
		touch(view, MotionEvent.ACTION_MOVE, 180, 160);
		touch(view, MotionEvent.ACTION_UP, 180, 160);
		view.measure(exactly, exactly);
		Bitmap shown = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		view.draw(new android.graphics.Canvas(shown));
		// The pixel at (225, 205) must still be red after the drag and the new measure.
		assertEquals(0xFFFF0000, shown.getPixel(225, 205));
		// Menu item 1 saves: the result is OK and tmpBitmap0 holds the picture as shown, red at
		// the same pixel.
		m.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(1));
		assertEquals(Activity.RESULT_OK, shadowOf(m).getResultCode());
		assertEquals(0xFFFF0000, DIYActivity.tmpBitmap0.getPixel(225, 205));
	}

	@Test
	public void oldMaskScreenMasksAndFiltersThroughGpuImage() throws Exception {
		MaskActivity0 m = maskScreen(MaskActivity0.class);
		GridView masks = (GridView) m.findViewById(R.id.gridView1);
		// The older mask screen lists 19 masks.
		assertEquals(19, masks.getCount());
		// a picture masked before; then no filtered picture came out (OpenGL) and a mask is picked
		android.widget.ImageView view = (android.widget.ImageView) m.findViewById(R.id.img1);
		// resBitmap is set as if a picture had been masked before; picking mask 2 with no filtered
		// picture shows the failure toast.
		view.setImageBitmap(m.resBitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888));
		masks.performItemClick(null, 2, 0);
		assertEquals("获取图片失败!", ShadowToast.getTextOfLatestToast());
		// The view must still draw after the failed pick.
		view.draw(new android.graphics.Canvas(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void aDoodleEndsUpOnTheShirtCroppedToItsInk() throws Exception {
		DIYActivity a = openDesigner();
		a.findViewById(R.id.btn3).performClick();
		TuYaActivity t = child(a, TuYaActivity.class);
		View paint = t.findViewById(R.id.paintView1);
		// One stroke from (50, 50) to (150, 100).
		touch(paint, MotionEvent.ACTION_DOWN, 50, 50);
		touch(paint, MotionEvent.ACTION_MOVE, 150, 100);
		touch(paint, MotionEvent.ACTION_UP, 150, 100);
		// a colour picked while erasing changes the pen: the eraser stays in use
		t.findViewById(R.id.btn_xianpi).performClick();
		t.findViewById(R.id.btn_color).performClick();
		((ViewGroup) ((ViewGroup) dialog().findViewById(R.id.ll_content)).getChildAt(0)).getChildAt(2).performClick();
		touch(paint, MotionEvent.ACTION_DOWN, 250, 300);
		touch(paint, MotionEvent.ACTION_UP, 260, 310);
		t.findViewById(R.id.btn_right).performClick();
		Bitmap ink = DIYActivity.tmpBitmap0;
		// The saved bitmap is cropped to the ink: about the 100-px-wide stroke plus its pen width.
		assertTrue(ink.getWidth() < 150 && ink.getWidth() > 90);
		back(a, t);
		assertEquals(1, a.mView.getMImagesCount());
		// The same bitmap instance becomes the layer.
		assertEquals(ink, a.mView.getStandMImages().get(0).mBitmap);
	}

	@Test
	public void aStickerEndsUpOnTheShirt() throws Exception {
		DIYActivity a = openDesigner();
		a.findViewById(R.id.btn4).performClick();
		MetaActivity m = child(a, MetaActivity.class);
		GridView grid = grid(m, R.id.gridView);
		// Eight stickers fill the first page; the selection moves to the last before pulling.
		idle(() -> grid.getCount() == 8);
		// failed pulls stop spinning and the next one asks for the same page
		PullToRefreshGridView ptr = (PullToRefreshGridView) m.findViewById(R.id.gridView);
		grid.setSelection(7);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// A refused page shows its message and must stop the spinner.
		stub.code(100111, req -> StubServer.old(false, "维护中", null));
		pullUp(ptr);
		idle(() -> "维护中".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ptr.isRefreshing());
		// An answer of null gives no reply, which the screen reports as failed loading, unlike a
		// refusal.
		stub.code(100111, req -> null);
		pullUp(ptr);
		idle(() -> "加载数据失败".equals(ShadowToast.getTextOfLatestToast()));
		stub.reset();
		pullUp(ptr);
		// After the reset the pull brings the ninth sticker.
		idle(() -> grid.getCount() == 9);
		grid.performItemClick(null, 0, 0);
		idle(m::isFinishing);
		back(a, m);
		assertEquals(1, a.mView.getMImagesCount());
		// The picked sticker becomes a layer 300 px wide.
		assertEquals(300, a.mView.getStandMImages().get(0).mBitmap.getWidth());
	}

	@Test
	public void aTextEndsUpOnTheShirtAndItsStyleIsKept() throws Exception {
		DIYActivity a = openDesigner();
		a.findViewById(R.id.btn5).performClick();
		// The controller is kept so destroy can run later, after the result has been handed back.
		org.robolectric.android.controller.ActivityController<TextActivity> c =
				Robolectric.buildActivity(TextActivity.class, shadowOf(a).peekNextStartedActivityForResult().intent).setup();
		TextActivity t = c.get();
		t.findViewById(R.id.btn_font).performClick();
		ListView fonts = (ListView) t.findViewById(R.id.lv_fonts);
		View font = null;
		for (int i = 0; i < fonts.getCount(); i++)
			font = fonts.getAdapter().getView(i, null, fonts);
		assertEquals(46, fonts.getCount());
		// Picking the 46th font puts its typeface on the preview text.
		fonts.performItemClick(font, 45, 0);
		assertEquals(((TextView) font).getTypeface(), ((TextView) t.findViewById(R.id.tv1)).getTypeface());
		((SeekBar) t.findViewById(R.id.seekBar4)).setProgress(100);
		// The seek bar at 100 is applied before the layer is handed back.
		t.findViewById(R.id.btn_right).performClick();
		back(a, t);
		assertEquals(1, a.mView.getMImagesCount());
		// Destroying the text screen stores the current style in the database under the tag
		// "current"; the seek bar at 100 is kept as size 60.
		c.destroy();
		TextStyleBean kept = null;
		for (TextStyleBean style : new DBHelper(a).getTextStyleList())
			if ("current".equals(style.tag))
				kept = style;
		assertEquals(60f, kept.textsize, 0.01f);
		// A new text screen reads the kept style back and shows the seek bar at 100 again.
		TextActivity again = Robolectric.buildActivity(TextActivity.class).setup().get();
		assertEquals(100, ((SeekBar) again.findViewById(R.id.seekBar4)).getProgress());
	}

	@Test
	public void theTextStyleIsKeptWhereDecimalsTakeAComma() throws Exception {
		java.util.Locale locale = java.util.Locale.getDefault();
		// German writes decimals with a comma; a style stored under it must still read back as a
		// positive size.
		java.util.Locale.setDefault(java.util.Locale.GERMANY);
		try {
			Robolectric.buildActivity(TextActivity.class).setup().destroy();
		} finally {
			// Restored in finally so the other tests keep the default locale.
			java.util.Locale.setDefault(locale);
		}
		TextStyleBean kept = null;
		for (TextStyleBean style : new DBHelper(org.robolectric.RuntimeEnvironment.getApplication()).getTextStyleList())
			if ("current".equals(style.tag))
				kept = style;
		assertTrue(kept.textsize > 0);
	}

	@Test
	public void layersAreSelectedDraggedAndDeleted() throws Exception {
		DIYActivity a = openDesigner();
		addText(a, "第一层");
		addText(a, "第二层");
		// The centre of the print area, where a press selects one of the two text layers.
		Point centre = new Point((int) a.mView.getEditRect().centerX(), (int) a.mView.getEditRect().centerY());
		touch(a.mView, MotionEvent.ACTION_DOWN, centre.x, centre.y);
		MImage selected = a.mView.getSelectedImage();
		float x = selected.offsetX, y = selected.offsetY;
		touch(a.mView, MotionEvent.ACTION_MOVE, centre.x + 10, centre.y + 20);
		touch(a.mView, MotionEvent.ACTION_UP, centre.x + 10, centre.y + 20);
		// The layer's offsets move by exactly the drag, 10 and 20 px, within half a pixel.
		assertEquals(x + 10, selected.offsetX, 0.5f);
		assertEquals(y + 20, selected.offsetY, 0.5f);
		// A tap at mLBPoint of the selected layer asks to delete it; confirming leaves one layer.
		Point delete = selected.mLBPoint;
		touch(a.mView, MotionEvent.ACTION_DOWN, delete.x, delete.y);
		touch(a.mView, MotionEvent.ACTION_UP, delete.x, delete.y);
		confirm();
		assertEquals(1, a.mView.getMImagesCount());
		// Reset in the more popup, once confirmed, removes every layer.
		a.findViewById(R.id.iv_more).performClick();
		popup().findViewById(R.id.tv_reset1).performClick();
		confirm();
		assertEquals(0, a.mView.getMImagesCount());
	}

	@Test
	public void zoomEnlargesThePrintArea() throws Exception {
		DIYActivity a = openDesigner();
		float width = a.mView.getEditRect().width();
		a.findViewById(R.id.cb_zoom).performClick();
		// Zoom widens the print area by 1.4, keeps it through a colour change, and turning it off
		// restores the width.
		assertEquals(width * 1.4f, a.mView.getEditRect().width(), 1f);
		colors(a).getChildAt(2).performClick();
		idle(() -> "3".equals(a.selectItem.prpi_colorid) && !a.isBusy);
		assertEquals(width * 1.4f, a.mView.getEditRect().width(), 1f);
		a.findViewById(R.id.cb_zoom).performClick();
		assertEquals(width, a.mView.getEditRect().width(), 1f);
	}

	@Test
	public void morePopupSetsTheBackgroundAndOpensHelpAndSettings() throws Exception {
		DIYActivity a = openDesigner();
		a.findViewById(R.id.iv_more).performClick();
		View popup = popup();
		// The simulation entry is hidden for a user who is not an admin.
		assertEquals(View.GONE, popup.findViewById(R.id.tv_moni).getVisibility());
		popup.findViewById(R.id.tv_bgcolor).performClick();
		// The colour dialog's first row, third cell; its colour must become the designer's
		// background.
		View cell = ((ViewGroup) ((ViewGroup) dialog().findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(0);
		cell = ((ViewGroup) cell).getChildAt(2);
		cell.performClick();
		assertEquals(((ColorDrawable) cell.getBackground()).getColor(),
				((ColorDrawable) a.findViewById(R.id.layout_bg).getBackground()).getColor());
		a.findViewById(R.id.iv_more).performClick();
		popup().findViewById(R.id.tv_help).performClick();
		// Help starts a screen with title and imgid extras, the same extras the size screen reads.
		Intent help = shadowOf(a).getNextStartedActivity();
		assertEquals("帮助说明", help.getStringExtra("title"));
		assertEquals(R.drawable.img_help, help.getIntExtra("imgid", 0));
		a.findViewById(R.id.iv_more).performClick();
		popup().findViewById(R.id.tv_setting).performClick();
		assertEquals(SettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wardrobeOpensOnlyOnAnUnmodifiedShirt() throws Exception {
		DIYActivity a = openDesigner();
		shadowOf(a).clickMenuItem(R.id.action_myshirt);
		// Straight after opening, the wardrobe menu starts nothing; only after the reset is
		// confirmed does it start MyShirtActivity for REQUEST_MYSHIRT.
		assertNull(shadowOf(a).getNextStartedActivityForResult());
		shadowOf(a).clickMenuItem(R.id.action_reset);
		confirm();
		shadowOf(a).clickMenuItem(R.id.action_myshirt);
		IntentForResult wardrobe = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MyShirtActivity.class.getName(), wardrobe.intent.getComponent().getClassName());
		assertEquals(DIYActivity.REQUEST_MYSHIRT, wardrobe.requestCode);
	}

	@Test
	public void exitAsksFirstAndBackLeavesAtOnce() throws Exception {
		DIYActivity a = openDesigner();
		// The left button only asks; the screen finishes once the dialog is confirmed, while the
		// back key finishes it without a dialog.
		a.findViewById(R.id.btn_left).performClick();
		assertFalse(a.isFinishing());
		confirm();
		assertTrue(a.isFinishing());
		DIYActivity b = openDesigner();
		b.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(b.isFinishing());
	}

	@Test
	public void wardrobeListsTheSavedDesigns() throws Exception {
		Context context = org.robolectric.RuntimeEnvironment.getApplication();
		// A saved design inserted directly; the wardrobe must list it, and picking it returns its
		// row id 1.
		new DBHelper(context).getWritableDatabase().execSQL(
				"insert into mydiy(name,remark,jsonfile) values(?,?,?)", new Object[] { "我的T恤", "周末款", "[]" });
		MyShirtActivity m = Robolectric.buildActivity(MyShirtActivity.class).setup().get();
		ListView list = (ListView) m.findViewById(R.id.listView);
		assertEquals(1, list.getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("我的T恤", ((TextView) row.findViewById(R.id.tv1)).getText().toString());
		list.performItemClick(row, 0, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(m).getResultCode());
		assertEquals(1, shadowOf(m).getResultIntent().getIntExtra("id", 0));
	}

	@Test
	public void sizeScreenShowsTheTitleAndPicture() throws Exception {
		// Without extras the screen shows its default title; with them, the given title and
		// picture.
		SizedesActivity chart = Robolectric.buildActivity(SizedesActivity.class).setup().get();
		assertEquals("尺码说明", ((TextView) chart.findViewById(R.id.tv_title)).getText().toString());
		Intent help = new Intent().putExtra("title", "帮助说明").putExtra("imgid", R.drawable.img_help);
		SizedesActivity s = Robolectric.buildActivity(SizedesActivity.class, help).setup().get();
		assertEquals("帮助说明", ((TextView) s.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(R.drawable.img_help, shadowOf(((android.widget.ImageView) s.findViewById(R.id.img1)).getDrawable())
				.getCreatedFromResId());
	}

	@Test
	public void adminOpensTheSimulation() throws Exception {
		// login returns the very user object put in the session, so the admin flag reaches the
		// designer.
		TestSupport.login("13800000001").setIsAdmin(true);
		DIYActivity a = openDesigner();
		a.findViewById(R.id.iv_more).performClick();
		View moni = popup().findViewById(R.id.tv_moni);
		assertEquals(View.VISIBLE, moni.getVisibility());
		moni.performClick();
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(MoniActivity.class.getName(), started.getComponent().getClassName());
		MoniActivity m = Robolectric.buildActivity(MoniActivity.class, started).setup().get();
		assertEquals("模拟", ((TextView) m.findViewById(R.id.tv_title)).getText().toString());
	}

	@Test
	public void olderDesignerAddsLayersAndPublishes() throws Exception {
		// The older designer runs the same flow: load, a text layer, then save to the publish
		// screen.
		DIYActivityBak a = Robolectric.buildActivity(DIYActivityBak.class).setup().get();
		idle(() -> colors(a).getChildCount() == 3 && a.mView.isSetBG() && !a.isBusy);
		a.findViewById(R.id.btn5).performClick();
		TextActivity t = child(a, TextActivity.class);
		// A text screen confirmed without editing still adds a layer.
		t.findViewById(R.id.btn_right).performClick();
		back(a, t);
		assertEquals(1, a.mView.getMImagesCount());
		a.findViewById(R.id.btn_save).performClick();
		confirm();
		// The publish screen starts only after work that runs on the looper, so the test waits for
		// it.
		idle(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
		Intent publish = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("49.9", publish.getStringExtra("price"));
		assertNotNull(com.selmero.utils.DIYBitmapUtil.bitmapMap.get("resultBit"));
	}
}
