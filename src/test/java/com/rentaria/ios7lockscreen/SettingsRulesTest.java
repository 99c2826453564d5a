/*
 * Tests the rules SettingsActivity applies to user input and results. These cover PIN and message
 * validation, the service switch, country detection and restricted regions, the mapping of
 * wallpaper picker results, image compression and cropping, and the appearance fragment. Each test
 * starts the activity through the base helpers and checks what changed in preferences, toasts,
 * started services or activities, and logs. A shadowed TelephonyManager supplies the country
 * inputs.
 */
package com.rentaria.ios7lockscreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceActivity;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest extends SettingsBaseTest {
	ShadowTelephonyManager tm;

	@Before
	public void telephony() {
		// The shadow lets tests set the SIM country, network country and phone type that country
		// detection reads.
		tm = shadowOf(app.getSystemService(TelephonyManager.class));
	}

	@Test
	public void pinAndMessageChecks() {
		start();
		click("preferences_pin_enabled_key");
		// Each rejected PIN shows pin_change_failed and leaves the PIN unset: three digits, five
		// digits, a letter and an empty string all fail. "0000" is then stored, so a PIN needs
		// exactly four digits and leading zeros are kept.
		for (String bad : new String[] { "427", "12345", "12a4", "" }) {
			answer(bad, AlertDialog.BUTTON_POSITIVE);
			assertEquals(a.getString(R.string.pin_change_failed), ShadowToast.getTextOfLatestToast());
		}
		assertNull(prefs.getString("preferences_pin_value_key", null));
		answer("0000", AlertDialog.BUTTON_POSITIVE);
		assertEquals("0000", prefs.getString("preferences_pin_value_key", null));
		// A 29-character message is stored whole, a 30-character one is cut back to the same 29
		// characters, and an empty message is stored as empty.
		String max = "12345678901234567890123456789";
		String[][] cases = { { max, max }, { max + "0", max }, { "", "" } };
		for (String[] c : cases) {
			click("preferences_message_change_key");
			answer(c[0], AlertDialog.BUTTON_POSITIVE);
			assertEquals(c[1], prefs.getString("preferences_message_value_key", null));
		}
	}

	@Test
	public void enableSwitchStartsAndStopsService() {
		start();
		// Drains the services started during start() so that the next getNextStartedService sees
		// only the one started by the switch.
		while (shadowOf(app).getNextStartedService() != null) {
		}
		click("preferences_enabled_key");
		assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(prefs.getBoolean("is_lockscreen_activated", false));
		click("preferences_enabled_key");
		assertEquals(MainService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertFalse(prefs.getBoolean("is_lockscreen_activated", true));
		// With the enabled preference already true, a fresh activity start starts the service by
		// itself.
		prefs.edit().putBoolean("preferences_enabled_key", true).commit();
		while (shadowOf(app).getNextStartedService() != null) {
		}
		start();
		assertNotNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void countryRules() {
		// The SIM country is read first and lower-cased. An empty SIM country falls back to the
		// network country, and a CDMA phone type gives null even when a network country is set.
		tm.setSimCountryIso("US");
		assertEquals("us", SettingsActivity.getCountryCode(app));
		tm.setSimCountryIso("");
		tm.setNetworkCountryIso("DE");
		assertEquals("de", SettingsActivity.getCountryCode(app));
		tm.setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
		assertNull(SettingsActivity.getCountryCode(app));
		start();
		// Consumes whatever the activity started on launch, so the later null check applies only
		// to the "more" click.
		next();
		assertTrue(a.isRestrictedRegion);
		ShadowLog.clear();
		// In a restricted region, "more" starts no activity and instead logs a call to one of the
		// two ad paths.
		click("more");
		assertNull(next());
		assertTrue(logged("AppwizSDK", "startAppWall") || logged("StartAppAd", "showAd"));
		tm.setSimCountryIso("il");
		a.isRestrictedRegion = false;
		a.detectCountry();
		// "il" marks the region restricted and not premium, and "us" is not premium either.
		assertTrue(a.isRestrictedRegion && !SettingsActivity.isPremiumCountry);
		tm.setSimCountryIso("us");
		a.detectCountry();
		assertFalse(SettingsActivity.isPremiumCountry);
		tm.setSimCountryIso("fr");
		// For "fr" the premium flag may not be set on a given call, so detectCountry is repeated
		// up to 100 times until it is. Once it is set, ispremiumcountries is saved, and the next
		// call sets the flag again from that preference.
		for (int i = 0; i < 100 && !SettingsActivity.isPremiumCountry; i++) {
			a.detectCountry();
		}
		assertTrue(prefs.getBoolean("ispremiumcountries", false));
		SettingsActivity.isPremiumCountry = false;
		a.detectCountry();
		assertTrue(SettingsActivity.isPremiumCountry);
	}

	@Test
	public void wallpaperResultMapping() {
		start();
		// Results 1 to 6 map to background1 to background6, while 0 and 9 both fall to
		// background6. A missing extra gives background1, and RESULT_CANCELED leaves the stored
		// value unchanged.
		int[] results = { 1, 2, 3, 4, 5, 6, 0, 9 };
		String[] names = { "1", "2", "3", "4", "5", "6", "6", "6" };
		for (int i = 0; i < results.length; i++) {
			a.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("result", results[i]));
			assertEquals("background" + names[i], prefs.getString("wallpaper", null));
		}
		a.onActivityResult(1, Activity.RESULT_OK, new Intent());
		assertEquals("background1", prefs.getString("wallpaper", null));
		a.onActivityResult(1, Activity.RESULT_CANCELED, new Intent().putExtra("result", 4));
		assertEquals("background1", prefs.getString("wallpaper", null));
	}

	@Test
	public void compressedImagePath() throws Exception {
		start();
		// A readable image is written as temp.jpg and its path is returned. A missing file returns
		// an empty string and shows the image_process_large toast.
		String path = a.saveCompressedImage(Uri.fromFile(image()));
		assertTrue(path.endsWith("/temp.jpg") && new File(path).isFile());
		assertEquals("", a.saveCompressedImage(Uri.fromFile(new File(app.getCacheDir(), "missing.png"))));
		assertEquals(a.getString(R.string.image_process_large), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cropWritesIntoAnExistingFolder() throws Exception {
		android.content.ComponentName crop = new android.content.ComponentName("com.example.crop", "com.example.crop.Crop");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(crop);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(crop, filter("com.android.camera.action.CROP", "image/*"));
		start();
		a.onActivityResult(11, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image())));
		assertTrue(new File(prefs.getString("wallpaper_url", "")).getParentFile().isDirectory());
	}

	@Test
	@Config(qualifiers = "large")
	public void appearancePageMapsResultsAndCompresses() throws Exception {
		start();
		// Opens the second header and idles the looper so the appearance fragment is attached in
		// the prefs container before it is looked up.
		a.onHeaderClick((PreferenceActivity.Header) a.getListAdapter().getItem(1), 1);
		shadowOf(a.getMainLooper()).idle();
		SettingsActivity.AppearancePreferenceFragment f = (SettingsActivity.AppearancePreferenceFragment)
				a.getFragmentManager().findFragmentById(com.android.internal.R.id.prefs);
		f.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("result", 3));
		assertEquals("background3", prefs.getString("wallpaper", null));
		f.onActivityResult(11, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image())));
		assertEquals("gallery", prefs.getString("wallpaper", null));
		String path = prefs.getString("wallpaper_url", "");
		assertTrue(path.endsWith("/temp.jpg") && new File(path).isFile());
		File junk = new File(app.getCacheDir(), "junk.png");
		java.nio.file.Files.write(junk.toPath(), new byte[] { 1, 2, 3 });
		// Makes Robolectric refuse invalid image bytes, so decoding the three-byte junk file
		// fails.
		org.robolectric.shadows.ShadowBitmapFactory.setAllowInvalidImageData(false);
		f.wallpaperUri = Uri.fromFile(junk);
		// Request 999 with null data works on the fragment's wallpaperUri. The failure toast
		// arrives later, so the loop idles and sleeps for up to 100 rounds of 20 ms before the
		// text is checked.
		f.onActivityResult(999, Activity.RESULT_OK, null);
		for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
			shadowOf(a.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals("Compression Failed. Please try again.", ShadowToast.getTextOfLatestToast());
	}
}
