package com.selmero;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start (the device's part): the stub server, then the launcher activity of the manifest under Robolectric and its
 * current tab; prints what they show and writes the tab's screen as a PNG. Not in the normal test run:
 * mvn test -Dtest=ScreenRunner
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenRunner {

	@Test
	public void launchAndPrintScreen() throws Exception {
		TestSupport.stub();
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertNotNull("no launcher activity in the manifest", launch);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(cls, launch).setup().get();
		System.out.println("=== SCREEN of " + cls.getName() + " ===");
		dump(a.findViewById(android.R.id.content), "");
		if (a instanceof TabActivity) {
			// Robolectric's TabHost keeps each tab's intent instead of starting it: the device starts the current one
			Intent tab = shadowOf(shadowOf(((TabActivity) a).getTabHost()).getCurrentTabSpec()).getContentAsIntent();
			a = Robolectric.buildActivity(Class.forName(tab.getComponent().getClassName()).asSubclass(Activity.class), tab)
					.setup().get();
		}
		// let the screen load its content and pictures from the stub server (the looper's clock moves with the wait)
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		View decor = a.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		File png = new File(System.getProperty("screen.png", "target/screens/screen.png"));
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("=== SCREEN of " + a.getClass().getName() + " (" + decor.getWidth() + "x" + decor.getHeight() + ") ===");
		dump(a.findViewById(android.R.id.content), "");
		System.out.println("=== PNG: " + png.getAbsolutePath());
	}

	private static void dump(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		String id = v.getId() == View.NO_ID || v.getId() >>> 24 == 0 ? "" : " #" + name(v);
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		System.out.println(indent + v.getClass().getSimpleName() + id + text + " [" + v.getLeft() + "," + v.getTop() + " "
				+ v.getWidth() + "x" + v.getHeight() + "]");
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++)
				dump(g.getChildAt(i), indent + "  ");
		}
	}

	private static String name(View v) {
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (RuntimeException e) {
			return String.valueOf(v.getId());
		}
	}
}
