/*
 * Launches whichever activity the merged manifest names as launcher, then lets the main looper and
 * background threads run for a while before taking a picture. The decor view is laid out on a
 * fixed 720 by 1280 pixel frame and drawn into a bitmap that is written as a PNG. Texts are
 * printed by walking the visible view tree, and an activity the launcher started is reported by
 * name only, since Robolectric records it without starting it.
 */
package com.rentaria.ios7lockscreen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start run, not a test of the suite: starts the app under Robolectric as Android does (the
 * manifest's launcher activity, on a clean install), with the SDK server stand-ins on this machine,
 * writes a picture of the screen to a PNG file and prints the texts on it.
 * Run: mvn test -Dtest=AppStart [-Dscreenshot=path.png]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		stubserver.GardaLorServer.start();
		stubserver.WelrenexServer.start();
		Context context = RuntimeEnvironment.getApplication();
		// The launch intent is resolved from the manifest Robolectric loaded, so the class to
		// build is read from that intent instead of being named here.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// Ten rounds of 100 ms looper time and 20 ms of real sleep give stub-server replies on
		// background threads time to arrive and their main-looper callbacks time to run.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}

		View root = activity.getWindow().getDecorView();
		// EXACTLY specs force a 720 by 1280 frame whatever the configured screen is, and layout
		// must follow measure before draw can paint anything.
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The screenshot system property chooses the output file, otherwise target/screen.png
		// relative to the working directory.
		File out = new File(System.getProperty("screenshot", "target/screen.png")).getAbsoluteFile();
		try (FileOutputStream stream = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}

		System.out.println("Started " + launcher.getName() + "; picture of the screen: " + out);
		printTexts(root);
		Intent next = shadowOf(activity).getNextStartedActivity();
		if (next != null) {
			System.out.println("It also started: " + next.getComponent().getClassName());
		}
	}

	/**
	 * Depth-first walk that skips a whole subtree as soon as a view is not VISIBLE, so texts
	 * hidden by a parent are not printed; TextViews with empty text are skipped too.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
