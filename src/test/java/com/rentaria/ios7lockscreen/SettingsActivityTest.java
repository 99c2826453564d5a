/*
 * Robolectric tests for SettingsActivity. They cover the preference entries, first-run and
 * repeat-run behaviour, the large-screen header layout, the PIN and message dialogs with their
 * input checks, the colour picker, and the wallpaper sources. They also cover the time-format
 * summary, the set-home round trip, the feedback, shop and share entries, and the exit dialog.
 * Inherited helpers drive clicks and dialog answers and pop the next started activity. Activity
 * results are fed back by hand through receiveResult, because Robolectric does not return results
 * between activities on its own.
 */
package com.rentaria.ios7lockscreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.telephony.TelephonyManager;

import afzkl.development.colorpickerview.dialog.ColorPickerDialog;
import com.gardalor.sdk.Checkout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends SettingsBaseTest {
	@Test
	public void startShowsPreferencesIntroAndAds() {
		start();
		for (String key : new String[] { "preferences_enabled_key", "preferences_pin_enabled_key", "preferences_home_key",
				"preferences_message_change_key", "preference_wallpaper_key", "preferences_color_key", "rate", "share" }) {
			assertNotNull(key, a.findPreference(key));
		}
		// On the first start the intro opens, and the isfirsttime flag is cleared so the second
		// start opens nothing and logs the repeat-run path instead.
		assertEquals(IntroActivity.class.getName(), next().getComponent().getClassName());
		assertTrue(logged("AdController", "onFirstRun") && logged("AppwizSDK", "startAppWall"));
		assertFalse(prefs.getBoolean("isfirsttime", true));
		assertFalse(a.isFinishing());
		start();
		assertNull(next());
		assertTrue(logged("AdController", "onRepeatRun"));
	}

	@Test
	@Config(qualifiers = "large")
	public void largeScreenShowsHeadersAndTheirPages() {
		start();
		assertEquals(3, a.getListAdapter().getCount());
		assertNull(a.findPreference("rate"));
		PreferenceActivity.Header h = (PreferenceActivity.Header) a.getListAdapter().getItem(2);
		a.onHeaderClick(h, 2);
		// Idling lets the fragment transaction from the header click commit before the fragment is
		// looked up.
		shadowOf(a.getMainLooper()).idle();
		PreferenceFragment f = (PreferenceFragment) a.getFragmentManager().findFragmentById(com.android.internal.R.id.prefs);
		assertTrue(f instanceof SettingsActivity.FeedbackPreferenceFragment);
		f.findPreference("ads").performClick(f.getPreferenceScreen());
		assertEquals(TapJoyActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void pinSwitchAsksForFourDigits() {
		start();
		click("preferences_pin_enabled_key");
		AlertDialog first = dialog();
		// Input with a non-digit is rejected: a failure toast appears, a fresh dialog replaces the
		// first one, and no PIN is stored.
		answer("12a4", AlertDialog.BUTTON_POSITIVE);
		assertEquals(a.getString(R.string.pin_change_failed), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog() != first && dialog().isShowing());
		assertNull(prefs.getString("preferences_pin_value_key", null));
		// The four-digit PIN keeps its leading zero because it is stored as a string.
		answer("0427", AlertDialog.BUTTON_POSITIVE);
		assertEquals(a.getString(R.string.pin_change_success), ShadowToast.getTextOfLatestToast());
		assertEquals("0427", prefs.getString("preferences_pin_value_key", null));
		// Clicking the checked switch again removes the stored PIN, and cancelling a new prompt
		// leaves the switch unchecked.
		click("preferences_pin_enabled_key");
		assertNull(prefs.getString("preferences_pin_value_key", null));
		click("preferences_pin_enabled_key");
		answer("", AlertDialog.BUTTON_NEGATIVE);
		assertFalse(((CheckBoxPreference) a.findPreference("preferences_pin_enabled_key")).isChecked());
	}

	@Test
	public void unlockMessageIsStoredWhenShort() {
		start();
		click("preferences_message_change_key");
		// An 11-character message is stored; the 35-character one below is refused with a toast,
		// and the earlier value stays.
		answer("Hello there", AlertDialog.BUTTON_POSITIVE);
		assertEquals("Hello there", prefs.getString("preferences_message_value_key", null));
		click("preferences_message_change_key");
		answer("This message is far too long to fit", AlertDialog.BUTTON_POSITIVE);
		assertEquals(a.getString(R.string.change_message_failed), ShadowToast.getTextOfLatestToast());
		assertEquals("Hello there", prefs.getString("preferences_message_value_key", null));
	}

	@Test
	public void colourPickerStoresPickedColour() {
		start();
		click("preferences_color_key");
		AlertDialog d = dialog();
		assertTrue(d instanceof ColorPickerDialog);
		// Progress 200 is 0xC8, which the expected value 0xFFC80000 carries in its red byte, with
		// full alpha and zero green and blue.
		seekBars(d.getWindow().getDecorView()).setProgress(200);
		press(d, AlertDialog.BUTTON_POSITIVE);
		assertEquals(0xFFC80000, prefs.getInt("color_2", 0));
	}

	@Test
	public void wallpaperChoices() throws Exception {
		start();
		// Consumes the first-run intro launch so that later next() calls see only the activities
		// started by the test.
		next();
		pickWallpaper(0);
		assertEquals("default", prefs.getString("wallpaper", null));
		// Choice 1 opens WallpaperActivity; the tile tagged "5" returns a result that stores
		// background5.
		pickWallpaper(1);
		Intent picker = next();
		assertEquals(WallpaperActivity.class.getName(), picker.getComponent().getClassName());
		WallpaperActivity w = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
		w.getWindow().getDecorView().findViewWithTag("5").performClick();
		shadowOf(a).receiveResult(picker, shadowOf(w).getResultCode(), shadowOf(w).getResultIntent());
		assertEquals("background5", prefs.getString("wallpaper", null));
		pickWallpaper(3);
		assertTrue(next().getDataString().startsWith("market://details?id=com.examplevendor."));
		// Choice 2 opens a chooser wrapping GET_CONTENT. A result of -1 (RESULT_OK) copies the
		// image to a file, stores its path in wallpaper_url, and sets wallpaper to gallery.
		pickWallpaper(2);
		Intent gallery = next();
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) gallery.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		shadowOf(a).receiveResult(gallery, -1, new Intent().setData(Uri.fromFile(image())));
		assertEquals("gallery", prefs.getString("wallpaper", null));
		assertTrue(new File(prefs.getString("wallpaper_url", "")).isFile());
		// Once an activity handling the crop action for images exists, the same result starts it,
		// with the output Uri pointing at the stored path.
		ComponentName crop = new ComponentName("com.example.crop", "com.example.crop.Crop");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(crop);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(crop, filter("com.android.camera.action.CROP", "image/*"));
		shadowOf(a).receiveResult(gallery, -1, new Intent().setData(Uri.fromFile(image())));
		Intent started = next();
		assertEquals(crop, started.getComponent());
		assertEquals(prefs.getString("wallpaper_url", ""), ((Uri) started.getParcelableExtra("output")).getPath());
	}

	@Test
	public void timeFormatSummaryFollowsValue() {
		start();
		ListPreference p = (ListPreference) a.findPreference("preferences_time_format_key");
		assertEquals("12 hour", p.getSummary());
		p.performClick(a.getPreferenceScreen());
		// Picking the second entry stores "24" and the summary follows the new value.
		item(1);
		assertEquals("24 hour", p.getSummary());
		assertEquals("24", prefs.getString("preferences_time_format_key", null));
	}

	@Test
	public void setHomeOpensSetHomeAndExitDialogOnReturn() {
		start();
		next();
		click("preferences_home_key");
		Intent setHome = next();
		assertEquals(SetHomeActivity.class.getName(), setHome.getComponent().getClassName());
		// SetHomeActivity starts a HOME intent, marks isSetup and finishes at once.
		SetHomeActivity s = Robolectric.buildActivity(SetHomeActivity.class, setHome).setup().get();
		Intent home = shadowOf(s).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME) && s.isFinishing());
		assertTrue(prefs.getBoolean("isSetup", false));
		// A result code of 0 (RESULT_CANCELED) still shows the exit dialog and leaves exitSetting
		// false.
		shadowOf(a).receiveResult(setHome, 0, null);
		assertEquals(a.getString(R.string.alert_exit_message), shadowOf(dialog()).getMessage());
		assertFalse(prefs.getBoolean("exitSetting", true));
	}

	@Test
	public void feedbackEntries() throws Exception {
		// The local stub server supplies the data the checkout list waits for below.
		stubserver.GardaLorServer.start();
		shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("us");
		start();
		next();
		click("rate");
		assertEquals("market://details?id=" + app.getPackageName(), next().getDataString());
		// With activity checking on, an intent no activity can handle fails. Once a browser that
		// accepts https links is registered, rate falls back to the web store URL.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ComponentName web = new ComponentName("com.example.browser", "com.example.browser.Web");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(web);
		IntentFilter https = filter(Intent.ACTION_VIEW, null);
		https.addCategory(Intent.CATEGORY_DEFAULT);
		https.addDataScheme("https");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(web, https);
		click("rate");
		assertTrue(next().getDataString().startsWith(a.getString(R.string.playstore_url) + "?id="));
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		click("feedback");
		// The mail link carries a support subject with the version (1.0) and an empty body.
		assertTrue(next().getDataString().matches("mailto:examplevendor@mail.example\\?subject=.* Support \\(1\\.0\\)&body="));
		assertEquals("Shop Now! (NEW)", a.findPreference("more").getTitle());
		click("more");
		Intent shop = next();
		assertEquals(Checkout.class.getName(), shop.getComponent().getClassName());
		assertEquals("YOUR_GARDALOR_KEY", shop.getStringExtra(Checkout.EXTRA_DEVELOPER_ID));
		Checkout checkout = Robolectric.buildActivity(Checkout.class, shop).create().get();
		// Blocks until the checkout screen has loaded its list entries.
		com.gardalor.sdk.GardaLorJobsTest.await(() -> checkout.getListAdapter().getCount() > 0);
		click("combo");
		assertEquals("market://search?q=pub:Example+Vendor", next().getDataString());
		click("ads");
		assertEquals(TapJoyActivity.class.getName(), next().getComponent().getClassName());
		ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Send");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, share());
		// If only a mail app can take the share intent, a toast asks for one of the two social
		// apps. Once both are registered, share opens a chooser with exactly one extra initial
		// intent.
		click("share");
		assertEquals("You need Twitter or Facebook to share", ShadowToast.getTextOfLatestToast());
		for (String pkg : new String[] { "com.twitter.android", "com.facebook.katana" }) {
			ComponentName c = new ComponentName(pkg, pkg + ".Share");
			shadowOf(app.getPackageManager()).addActivityIfNotPresent(c);
			shadowOf(app.getPackageManager()).addIntentFilterForActivity(c, share());
		}
		click("share");
		Intent chooser = next();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(1, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);
	}

	@Test
	public void exitDialogFromMenuAndBack() {
		start();
		next();
		// Back shows the exit dialog, whose negative button opens the app's market page.
		a.onBackPressed();
		assertEquals(a.getString(R.string.alert_exit_title), shadowOf(dialog()).getTitle());
		press(dialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals("market://details?id=" + app.getPackageName(), next().getDataString());
		// Resetting makes dialog() return the dialog opened from the menu, not the earlier one.
		ShadowAlertDialog.reset();
		shadowOf(a).clickMenuItem(0);
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(logged("AppwizSDK", "startExitAds") || logged("StartAppAd", "onBackPressed"));
		// With isAdRemoved set in that preference file, the neutral button finishes the activity.
		app.getSharedPreferences("adverhooper", Context.MODE_PRIVATE).edit().putBoolean("isAdRemoved", true).commit();
		shadowOf(a).clickMenuItem(0);
		press(dialog(), AlertDialog.BUTTON_NEUTRAL);
		assertTrue(a.isFinishing());
	}
}
