/*
 * Robolectric base for the settings tests. It builds SettingsActivity, drives its preferences by
 * key, fills in and presses the latest AlertDialog, and reads started intents, log lines and view
 * trees. setUp runs before each test and resets the static premium flag and the default
 * preferences handle. start() must be called before click, next or any dialog helper, because they
 * all use the field a. Helpers that click dialog buttons or items then idle the main looper, so
 * work posted by the click has run before the test asserts.
 */
package com.rentaria.ios7lockscreen;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

/** Shared set-up and helpers of the settings tests. */
@RunWith(RobolectricTestRunner.class)
public abstract class SettingsBaseTest {
	Application app;
	SharedPreferences prefs;
	SettingsActivity a;

	@Before
	public void setUp() {
		// isPremiumCountry is static and outlives a single test in the same JVM, so it is cleared
		// here to stop one test's country detection from leaking into the next.
		SettingsActivity.isPremiumCountry = false;
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
	}

	/**
	 * setup() takes the activity through create, start and resume; the result is kept in a for the
	 * other helpers.
	 */
	SettingsActivity start() {
		a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		return a;
	}

	void click(String key) {
		a.findPreference(key).performClick(a.getPreferenceScreen());
	}

	AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Types text into the dialog's editTextDialogUserInput field and then presses the given
	 * button, as a user would.
	 */
	void answer(String text, int button) {
		AlertDialog d = dialog();
		((EditText) d.findViewById(R.id.editTextDialogUserInput)).setText(text);
		press(d, button);
	}

	static void press(AlertDialog d, int button) {
		d.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	Intent next() {
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Matches on a prefix of the message, so a message like "showAd" also matches longer log lines
	 * that start with it.
	 */
	static boolean logged(String tag, String msg) {
		for (ShadowLog.LogItem i : ShadowLog.getLogsForTag(tag)) {
			if (i.msg.startsWith(msg)) return true;
		}
		return false;
	}

	/**
	 * Depth-first search that returns the first SeekBar found under v, or null when the tree holds
	 * none.
	 */
	static SeekBar seekBars(View v) {
		if (v instanceof SeekBar) return (SeekBar) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				SeekBar s = seekBars(((ViewGroup) v).getChildAt(i));
				if (s != null) return s;
			}
		}
		return null;
	}

	void pickWallpaper(int index) {
		click("preference_wallpaper_key");
		item(index);
	}

	/**
	 * Passes index as both position and id, then dismisses the list dialog and idles so the
	 * click's effects have run.
	 */
	void item(int index) {
		dialog().getListView().performItemClick(null, index, index);
		dialog().dismiss();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static IntentFilter filter(String action, String type) throws Exception {
		IntentFilter f = new IntentFilter(action);
		if (type != null) f.addDataType(type);
		return f;
	}

	/**
	 * Writes a 64x64 PNG to pick.png in the cache directory and overwrites it on every call, so
	 * each caller gets a fresh, decodable image.
	 */
	static File image() throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/**
	 * Matches share intents: ACTION_SEND with text/plain in the default category.
	 */
	static IntentFilter share() throws Exception {
		IntentFilter f = filter(Intent.ACTION_SEND, "text/plain");
		f.addCategory(Intent.CATEGORY_DEFAULT);
		return f;
	}
}
