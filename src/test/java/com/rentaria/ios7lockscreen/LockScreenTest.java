/*
 * Drives LockScreenActivity on a 360 by 640 dp xhdpi screen, which is 720 by 1280 pixels at
 * density 2, through swipes, PIN entry, the pull-up control center, shortcut squares, wallpapers,
 * sensors and the home key. setUp stores a wallpaper and a launcher package, registers a fake home
 * activity for that package and makes the activity manager report a task based on the lock screen.
 * start sets isStartFromBroadcast before each build; touches go to the decor view in pixels, and
 * idle advances the looper 500 ms so snap-back and open animations finish before positions are
 * read.
 */
package com.rentaria.ios7lockscreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LockScreenTest {
	/**
	 * The launcher stored in setUp; the unlock paths are expected to start exactly this component.
	 */
	static final ComponentName HOME = new ComponentName("com.example.home", "com.example.home.Home");
	Application app;
	SharedPreferences prefs;
	LockScreenActivity a;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// commit writes synchronously, so the activity reads these values as soon as it is built.
		prefs.edit().putString("wallpaper", "background2").putString("launcher", HOME.getPackageName()).commit();
		addActivity(HOME, Intent.ACTION_MAIN, Intent.CATEGORY_HOME);
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = new ComponentName(app, LockScreenActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		// Both fields are static and survive between tests in the same process, so the screen
		// state and the shared camera are reset here.
		ScreenStateReceiver.screenOn = true;
		LockScreenActivity.camera = null;
	}

	/**
	 * Registers cn with a green icon and a filter of action, category and DEFAULT; implicit
	 * startActivity calls only match filters that include DEFAULT.
	 */
	void addActivity(ComponentName cn, String action, String category) throws Exception {
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		pm.addActivityIfNotPresent(cn);
		pm.setApplicationIcon(cn.getPackageName(), new android.graphics.drawable.ColorDrawable(0xFF00FF00));
		IntentFilter filter = new IntentFilter(action);
		filter.addCategory(category);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		pm.addIntentFilterForActivity(cn, filter);
	}

	/**
	 * Each call builds a new activity and replaces a, leaving earlier instances alive. Without the
	 * flag the activity hands over to the launcher and finishes at once, as
	 * homeHandsOverToStoredLauncherOrAsksFirst shows.
	 */
	LockScreenActivity start() {
		prefs.edit().putBoolean("isStartFromBroadcast", true).commit();
		return a = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
	}

	void touch(int action, int x, int y) {
		// Event times and metaState are 0; x and y are pixels of the 720 by 1280 window.
		a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/**
	 * One MOVE straight to the end point and an UP there, then idle so the release animation
	 * completes before anything is checked.
	 */
	void drag(int x0, int y0, int x1, int y1) {
		touch(MotionEvent.ACTION_DOWN, x0, y0);
		touch(MotionEvent.ACTION_MOVE, x1, y1);
		touch(MotionEvent.ACTION_UP, x1, y1);
		idle();
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/**
	 * Reads which drawable resource the ImageView shows, used to tell on and off states of icons
	 * apart.
	 */
	int res(int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	RelativeLayout.LayoutParams lp(int id) {
		return (RelativeLayout.LayoutParams) a.findViewById(id).getLayoutParams();
	}

	String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	Intent next() {
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * Scans the rows of pin_btn_container for the button labelled d; every child of a row is cast
	 * to Button, and null is returned when no label matches.
	 */
	Button digit(String d) {
		ViewGroup rows = (ViewGroup) a.findViewById(R.id.pin_btn_container);
		for (int i = 0; i < rows.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) rows.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++) {
				if (((Button) row.getChildAt(j)).getText().equals(d)) {
					return (Button) row.getChildAt(j);
				}
			}
		}
		return null;
	}

	void pin(String digits) {
		for (char c : digits.toCharArray()) {
			digit(String.valueOf(c)).performClick();
		}
	}

	@Test
	public void showsTimeDateMessageColourAndStatus() {
		// Format 24 selects a 24-hour clock with no AM/PM label, and the stored colour is applied
		// to the clock and the message text.
		prefs.edit().putString("preferences_time_format_key", "24").putString("preferences_message_value_key", "Hello")
				.putInt("color_2", 0xFFFF0000).commit();
		start();
		java.util.Calendar now = java.util.Calendar.getInstance();
		// A 24-hour time without a leading zero: 0:00 to 23:59.
		assertTrue(text(R.id.clock).matches("(1?\\d|2[0-3]):[0-5]\\d"));
		assertEquals(View.GONE, a.findViewById(R.id.period).getVisibility());
		// The date is the weekday name, month name and day in the default locale, with its first
		// letter capitalised.
		assertEquals(LockScreenActivity.capitalize(String.format("%tA, %tB %d", now, now, now.get(java.util.Calendar.DATE))),
				text(R.id.date));
		assertEquals("Hello", text(R.id.slide_text2));
		assertEquals(0xFFFF0000, ((TextView) a.findViewById(R.id.clock)).getCurrentTextColor());
		assertEquals(0xFFFF0000, ((TextView) a.findViewById(R.id.slide_text2)).getCurrentTextColor());

		// Battery and wifi changes arrive as broadcasts and the signal change through the
		// telephony shadow; idle lets the activity apply them all before the checks.
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 50)
				.putExtra("status", BatteryManager.BATTERY_STATUS_CHARGING));
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, org.robolectric.shadows.ShadowNetworkInfo.newInstance(
				android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
				android.net.NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(android.net.wifi.WifiManager.NETWORK_STATE_CHANGED_ACTION));
		android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setNetworkOperatorName("Carrier");
		shadowOf(tm).setSignalStrength(signal(8));
		idle();
		assertEquals("50%", text(R.id.battery_level));
		// At level 50 the battery fill is expected to be 27 pixels wide, and a charging status
		// shows the charge icon.
		assertEquals(27, a.findViewById(R.id.battery_icon_bg).getLayoutParams().width);
		assertEquals(R.drawable.battery_charge_on, res(R.id.battery_charge));
		assertEquals(View.VISIBLE, a.findViewById(R.id.wifi_icon).getVisibility());
		assertEquals("Carrier", text(R.id.operator_name));
		assertEquals(R.drawable.signal_on, res(R.id.signal_level_4));
		assertEquals(R.drawable.signal_off, res(R.id.signal_level_5));
	}

	/**
	 * Builds a SignalStrength from an ASU value, with only the GSM part set.
	 */
	static android.telephony.SignalStrength signal(int asu) {
		// GSM RSSI in dBm is 2 * asu - 113, so asu 8 gives -97 dBm; asu 99 means unknown and is
		// passed as Integer.MAX_VALUE.
		int rssi = asu == 99 ? Integer.MAX_VALUE : 2 * asu - 113;
		return new android.telephony.SignalStrength(new android.telephony.CellSignalStrengthCdma(),
				new android.telephony.CellSignalStrengthGsm(rssi, 0, Integer.MAX_VALUE), new android.telephony.CellSignalStrengthWcdma(),
				new android.telephony.CellSignalStrengthTdscdma(), new android.telephony.CellSignalStrengthLte(),
				new android.telephony.CellSignalStrengthNr());
	}

	@Test
	public void signalBarsFollowGsmStrength() {
		start();
		android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Pairs of asu and expected lit bars: 0 to 2 light none, 3 to 5 two, 6 and 7 three, 8 to
		// 11 four, 12 and up five, and 99 lights none; no value lights exactly one.
		int[][] cases = { { 99, 0 }, { 2, 0 }, { 3, 2 }, { 5, 2 }, { 6, 3 }, { 7, 3 }, { 8, 4 }, { 11, 4 }, { 12, 5 }, { 31, 5 } };
		int[] bars = { R.id.signal_level_1, R.id.signal_level_2, R.id.signal_level_3, R.id.signal_level_4, R.id.signal_level_5 };
		for (int[] c : cases) {
			shadowOf(tm).setSignalStrength(signal(c[0]));
			int lit = 0;
			for (int bar : bars) {
				lit += res(bar) == R.drawable.signal_on ? 1 : 0;
			}
			assertEquals("asu " + c[0], c[1], lit);
		}
		// This test sets no operator name, so the label reads No Network.
		assertEquals("No Network", text(R.id.operator_name));
	}

	@Test
	public void timeFormatsAndCapitalize() {
		java.util.TimeZone zone = java.util.TimeZone.getDefault();
		try {
			// Each case picks a local minute of the day: 5 is 00:05 and 787 is 13:07, shown as
			// 12:05 AM, 0:05, 1:07 PM and 13:07 in the two formats.
			String[][] cases = { { "1", "5", "12:0[56]", "AM" }, { "24", "5", "0:0[56]", null },
					{ "1", "787", "1:0[78]", "PM" }, { "24", "787", "13:0[78]", null } };
			for (String[] c : cases) {
				long utc = System.currentTimeMillis() / 60000 % 1440;
				// The zone offset is the target minute less the current UTC minute, modulo 1440
				// and kept non-negative: at UTC minute 1000 and target 5, (5 - 1000) % 1440 =
				// -995, plus 1440 gives 445, which is GMT+07:25.
				long offset = ((Integer.parseInt(c[1]) - utc) % 1440 + 1440) % 1440;
				java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(String.format("GMT+%02d:%02d", offset / 60, offset % 60)));
				prefs.edit().putString("preferences_time_format_key", c[0]).commit();
				start();
				// Each regex also accepts the following minute, in case the clock ticks over
				// between setting the zone and building the activity.
				assertTrue(text(R.id.clock), text(R.id.clock).matches(c[2]));
				if (c[3] != null) {
					assertEquals(c[3], text(R.id.period));
				}
			}
		} finally {
			// The default zone is JVM-wide, so it is restored in finally or later tests would read
			// shifted times.
			java.util.TimeZone.setDefault(zone);
		}
		// capitalize upper-cases only the first character and returns empty strings and null
		// unchanged.
		assertEquals("Lundi", LockScreenActivity.capitalize("lundi"));
		assertEquals("", LockScreenActivity.capitalize(""));
		assertNull(LockScreenActivity.capitalize(null));
	}

	@Test
	public void swipeUnlocksWithVibrationAndSoundOrSlidesBack() {
		// Every MediaPlayer created is captured, and the unlock sound's data source is given a 100
		// ms duration with no preparation delay so the shadow player can play it.
		java.util.List<org.robolectric.shadows.ShadowMediaPlayer> players = new java.util.ArrayList<>();
		org.robolectric.shadows.ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(
				"android.resource://" + app.getPackageName() + "/" + R.raw.unlock), new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(100, 0));
		prefs.edit().putBoolean("preference_vibrate_key", true).putBoolean("preference_sound_key", true).commit();
		start();
		touch(MotionEvent.ACTION_DOWN, 600, 600);
		// A 100 pixel drag to the left moves the lock screen's left margin to -100 and keeps the
		// finger position.
		touch(MotionEvent.ACTION_MOVE, 500, 600);
		assertEquals(-100, lp(R.id.lockscreen).leftMargin);
		// Released short of the unlock distance, the lock screen slides back to margin 0 and stays
		// open.
		touch(MotionEvent.ACTION_UP, 500, 600);
		idle();
		assertEquals(0, lp(R.id.lockscreen).leftMargin);
		assertFalse(a.isFinishing());

		// A 500 pixel drag to the left unlocks: the activity finishes and the stored home launcher
		// starts.
		drag(600, 600, 100, 600);
		assertTrue(a.isFinishing());
		assertEquals(HOME, next().getComponent());
		// With vibration and sound on, the unlock vibrates for 50 ms and creates exactly one
		// player, which ends in END state, meaning it was released.
		assertEquals(50, shadowOf((android.os.Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertEquals(1, players.size());
		assertEquals(org.robolectric.shadows.ShadowMediaPlayer.State.END, players.get(0).getState());
	}

	@Test
	public void swipeThresholdIsHalfWidthLess100dp() {
		start();
		// Half of 720 less 100 dp (200 pixels at xhdpi) leaves 160: a 160 pixel left drag and a
		// 159 pixel right drag stay locked, while 160 to the right or 161 to the left unlock.
		drag(400, 600, 240, 600);
		drag(200, 600, 359, 600);
		assertFalse(a.isFinishing());
		drag(200, 600, 360, 600);
		assertTrue(a.isFinishing());
		start();
		drag(400, 600, 239, 600);
		assertTrue(a.isFinishing());
	}

	@Test
	public void pinPageChecksFourDigits() {
		// A PIN of 1234 is enabled before start, so unlocking must go through the PIN page.
		prefs.edit().putBoolean("preferences_pin_enabled_key", true).putString("preferences_pin_value_key", "1234").commit();
		start();
		// With a PIN set, a left swipe does not unlock; it only shows the swipe_right toast.
		drag(600, 600, 100, 600);
		assertFalse(a.isFinishing());
		assertEquals(app.getString(R.string.swipe_right), ShadowToast.getTextOfLatestToast());
		// A right drag brings the PIN page in at margin 0 and pushes the lock screen out to 720.
		drag(100, 600, 600, 600);
		assertEquals(0, lp(R.id.pin_container).leftMargin);
		assertEquals(720, lp(R.id.lockscreen).leftMargin);
		// Two digits light the second step and leave the third off; cancel then clears the steps.
		pin("12");
		assertEquals(R.drawable.pin_step_on, res(R.id.pin_step_2));
		assertEquals(R.drawable.pin_step_off, res(R.id.pin_step_3));
		a.findViewById(R.id.cancel_btn).performClick();
		assertEquals(R.drawable.pin_step_off, res(R.id.pin_step_1));
		// A wrong fourth digit shows the wrong_pin toast and resets the steps without unlocking.
		pin("1235");
		assertEquals(app.getString(R.string.wrong_pin), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.pin_step_off, res(R.id.pin_step_1));
		// Cancel with no digits entered slides back to the lock screen, with the PIN page parked
		// at -720.
		a.findViewById(R.id.cancel_btn).performClick();
		idle();
		assertEquals(0, lp(R.id.lockscreen).leftMargin);
		assertEquals(-720, lp(R.id.pin_container).leftMargin);
		assertFalse(a.isFinishing());
		// The correct PIN finishes the activity and starts the stored launcher.
		drag(100, 600, 600, 600);
		pin("1234");
		assertTrue(a.isFinishing());
		assertEquals(HOME, next().getComponent());
	}

	/**
	 * Drags 300 pixels up from near the bottom edge; the container then sits fully shown, its top
	 * margin being 1280 less its height.
	 */
	void openControlCenter() {
		drag(360, 1270, 360, 970);
		assertEquals(1280 - a.findViewById(R.id.control_center_container).getHeight(), lp(R.id.control_center_container).topMargin);
	}

	@Test
	public void controlCenterOpensTogglesAndCloses() throws Exception {
		start();
		// During a drag the container follows the finger: moving from y 1270 to 1070 is 200
		// pixels, so its top margin is 1280 - 200 = 1080, and the handle button is hidden.
		touch(MotionEvent.ACTION_DOWN, 360, 1270);
		touch(MotionEvent.ACTION_MOVE, 360, 1070);
		assertEquals(1080, lp(R.id.control_center_container).topMargin);
		assertEquals(View.GONE, a.findViewById(R.id.control_center_btn).getVisibility());
		// Released at y 1200, only 70 pixels above the start, the container falls back to 1280.
		touch(MotionEvent.ACTION_UP, 360, 1200);
		idle();
		assertEquals(1280, lp(R.id.control_center_container).topMargin);
		openControlCenter();

		// Each toggle changes its system setting and swaps its icon to the on drawable; a second
		// tap on silent turns it off again.
		a.findViewById(R.id.wifi_btn).performClick();
		assertTrue(((android.net.wifi.WifiManager) app.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());
		assertEquals(R.drawable.wifi_btn_on, res(R.id.wifi_btn));
		a.findViewById(R.id.bt_btn).performClick();
		assertTrue(android.bluetooth.BluetoothAdapter.getDefaultAdapter().isEnabled());
		assertEquals(R.drawable.bt_btn_on, res(R.id.bt_btn));
		a.findViewById(R.id.silent_btn).performClick();
		assertEquals(android.media.AudioManager.RINGER_MODE_SILENT,
				((android.media.AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getRingerMode());
		assertEquals(R.drawable.silent_btn_on, res(R.id.silent_btn));
		a.findViewById(R.id.silent_btn).performClick();
		assertEquals(R.drawable.silent_btn_off, res(R.id.silent_btn));
		a.findViewById(R.id.rorate_btn).performClick();
		assertEquals(1, android.provider.Settings.System.getInt(app.getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION));
		assertEquals(R.drawable.rotate_btn_on, res(R.id.rorate_btn));
		// The airplane button changes nothing itself; it opens the wireless settings screen.
		a.findViewById(R.id.air_btn).performClick();
		assertEquals(android.provider.Settings.ACTION_WIRELESS_SETTINGS, next().getAction());
		((android.widget.SeekBar) a.findViewById(R.id.brightness_slider)).setProgress(50);
		// Slider progress 50 is expected to give a system brightness of 127 and a window
		// brightness of 0.5.
		assertEquals(127, android.provider.Settings.System.getInt(app.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS));
		assertEquals(0.5f, a.getWindow().getAttributes().screenBrightness, 0.001f);

		// Dragging down 190 pixels from just below the container's top closes it and shows the
		// handle again, and the back key closes it too.
		int top = lp(R.id.control_center_container).topMargin;
		drag(360, top + 10, 360, top + 200);
		assertEquals(1280, lp(R.id.control_center_container).topMargin);
		assertEquals(View.VISIBLE, a.findViewById(R.id.control_center_btn).getVisibility());
		openControlCenter();
		a.onBackPressed();
		idle();
		assertEquals(1280, lp(R.id.control_center_container).topMargin);
	}

	@Test
	public void shortcutSquaresLaunchTheirApps() throws Exception {
		ComponentName calc = new ComponentName("com.example.calculator", "com.example.calculator.Main");
		addActivity(calc, Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
		// With the flash feature present, the like square sets torch mode on the shared static
		// camera.
		shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA_FLASH, true);
		start();
		a.findViewById(R.id.square_like).performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, LockScreenActivity.camera.getParameters().getFlashMode());
		// surfaceChanged starts the preview; a second tap turns the flash off and stops the
		// preview.
		a.surfaceChanged(null, 0, 1, 1);
		assertTrue(shadowOf(LockScreenActivity.camera).isPreviewing());
		a.findViewById(R.id.square_like).performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, LockScreenActivity.camera.getParameters().getFlashMode());
		assertFalse(shadowOf(LockScreenActivity.camera).isPreviewing());

		a.findViewById(R.id.square_cal).performClick();
		assertEquals(calc, next().getComponent());
		// The clock square finds the alarm activity only once that activity is registered.
		addActivity(new ComponentName("com.android.deskclock", "com.android.deskclock.AlarmClock"), Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
		a.findViewById(R.id.square_clock).performClick();
		assertEquals("com.android.deskclock.AlarmClock", next().getComponent().getClassName());
		a.findViewById(R.id.square_camera).performClick();
		// The web square starts a view of a fixed web page address.
		assertEquals("http://www.lockscreen-web.example/web", next().getDataString());
		android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// With no SIM the call square only shows a toast; with a ready SIM it opens the dialer,
		// and the lock screen stays open.
		shadowOf(tm).setSimState(android.telephony.TelephonyManager.SIM_STATE_ABSENT);
		a.findViewById(R.id.square_call).performClick();
		assertEquals("Your device doesn't have telephony enabled", ShadowToast.getTextOfLatestToast());
		shadowOf(tm).setSimState(android.telephony.TelephonyManager.SIM_STATE_READY);
		a.findViewById(R.id.square_call).performClick();
		assertEquals(Intent.ACTION_DIAL, next().getAction());
		assertFalse(a.isFinishing());

		// The flash feature is removed after start and checked on each tap, so the like square now
		// shows a toast.
		shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA_FLASH, false);
		a.findViewById(R.id.square_like).performClick();
		assertEquals("Your phone doesn't have flashlight", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void superLockSquareGoesThroughPin() throws Exception {
		ComponentName calc = new ComponentName("com.example.calculator", "com.example.calculator.Main");
		addActivity(calc, Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
		// With super lock, the tapped square closes the control center and brings in the PIN page
		// instead of starting its app.
		tapSquareWithSuperLock(R.id.square_cal);
		assertEquals(1280, lp(R.id.control_center_container).topMargin);
		assertEquals(0, lp(R.id.pin_container).leftMargin);
		// After the right PIN the home launcher starts first and the calculator second, in that
		// order.
		pin("4321");
		assertEquals(HOME, next().getComponent());
		assertEquals(calc, next().getComponent());
		assertTrue(a.isFinishing());
	}

	/**
	 * Enables PIN 4321 and super lock, opens the control center and taps square; nothing is
	 * started before the PIN is entered.
	 */
	void tapSquareWithSuperLock(int square) {
		prefs.edit().putBoolean("preferences_pin_enabled_key", true).putString("preferences_pin_value_key", "4321")
				.putBoolean("preference_super_lock_key", true).commit();
		start();
		openControlCenter();
		a.findViewById(square).performClick();
		idle();
		assertNull(next());
	}

	@Test
	public void superLockWebSquareOpensWebPageAfterPin() throws Exception {
		// The web square's page also waits for the PIN, after home, and nothing else starts.
		tapSquareWithSuperLock(R.id.square_camera);
		pin("4321");
		assertEquals(HOME, next().getComponent());
		assertEquals("http://www.lockscreen-web.example/web", next().getDataString());
		assertNull(next());
	}

	@Test
	public void cameraPullUpOpensPickerThenStoredCamera() throws Exception {
		ComponentName cam = new ComponentName("com.example.camera", "com.example.camera.Shoot");
		// Registers one camera app for IMAGE_CAPTURE so the picker has an entry.
		addActivity(cam, "android.media.action.IMAGE_CAPTURE", Intent.CATEGORY_DEFAULT);
		start();
		// A 500 pixel pull from the bottom right corner snaps back to margin 0 without any dialog.
		drag(680, 1240, 680, 740);
		assertEquals(0, lp(R.id.inner_wrapper).topMargin);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// A 700 pixel pull moves the inner wrapper to -700; released there, it asks which camera
		// to use.
		touch(MotionEvent.ACTION_DOWN, 680, 1240);
		touch(MotionEvent.ACTION_MOVE, 680, 540);
		assertEquals(-700, lp(R.id.inner_wrapper).topMargin);
		touch(MotionEvent.ACTION_UP, 680, 540);
		idle();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.select_camera), shadowOf(picker).getTitle());
		// Picking the entry stores its package under camera and starts that package through a
		// launcher intent; a second of looper time brings the wrapper back to 0.
		shadowOf(picker).clickOnItem(0);
		assertEquals("com.example.camera", prefs.getString("camera", ""));
		Intent started = next();
		assertEquals("com.example.camera", started.getPackage());
		assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, lp(R.id.inner_wrapper).topMargin);

		// With a camera stored, the same pull starts it directly without asking again.
		drag(680, 1240, 680, 540);
		assertEquals("com.example.camera", next().getPackage());
	}

	/**
	 * Shadow that makes WallpaperManager return one fixed drawable, so the default choice can be
	 * checked by identity.
	 */
	@org.robolectric.annotation.Implements(android.app.WallpaperManager.class)
	public static class SystemWallpaper extends org.robolectric.shadows.ShadowWallpaperManager {
		static final android.graphics.drawable.Drawable WALL = new android.graphics.drawable.ColorDrawable(0xFF123456);

		@org.robolectric.annotation.Implementation
		protected android.graphics.drawable.Drawable getDrawable() {
			return WALL;
		}
	}

	@Test
	@Config(shadows = SystemWallpaper.class)
	public void wallpaperDefaultBuiltInSmallOrGallery() throws Exception {
		// default shows the system wallpaper drawable itself; background3 loads its full-size
		// resource.
		prefs.edit().putString("wallpaper", "default").commit();
		start();
		assertSame(SystemWallpaper.WALL, ((ImageView) a.findViewById(R.id.imageView2)).getDrawable());
		prefs.edit().putString("wallpaper", "background3").commit();
		start();
		assertEquals(R.drawable.background3, shadowOf(loaded()).getCreatedFromResId());
		// On a small mdpi screen, 320 by 470 dp, the small3 variant is loaded instead.
		RuntimeEnvironment.setQualifiers("w320dp-h470dp-mdpi");
		start();
		assertEquals(R.drawable.small3, shadowOf(loaded()).getCreatedFromResId());
		// gallery with no stored path falls back to small1.
		prefs.edit().putString("wallpaper", "gallery").remove("wallpaper_url").commit();
		start();
		assertEquals(R.drawable.small1, shadowOf(loaded()).getCreatedFromResId());
		// A 7 by 4 pixel PNG is written to the cache directory; gallery with that path loads it, 7
		// pixels wide.
		java.io.File file = new java.io.File(app.getCacheDir(), "wall.png");
		android.graphics.Bitmap.createBitmap(7, 4, android.graphics.Bitmap.Config.ARGB_8888)
				.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, new java.io.FileOutputStream(file));
		prefs.edit().putString("wallpaper", "gallery").putString("wallpaper_url", file.getPath()).commit();
		start();
		assertEquals(7, loaded().getWidth());
	}

	/**
	 * Polls up to 100 times, each round idling 500 ms of looper time and sleeping 20 ms of real
	 * time for work on other threads, until the image view shows a bitmap not made from the
	 * placeholder; otherwise it fails with an AssertionError.
	 */
	android.graphics.Bitmap loaded() throws Exception {
		ImageView view = (ImageView) a.findViewById(R.id.imageView2);
		for (int i = 0; i < 100; i++) {
			if (view.getDrawable() instanceof BitmapDrawable && !(shadowOf(view.getDrawable()).getCreatedFromResId() == R.drawable.placeholder)) {
				return ((BitmapDrawable) view.getDrawable()).getBitmap();
			}
			idle();
			Thread.sleep(20);
		}
		throw new AssertionError("wallpaper not loaded");
	}

	@Test
	public void parallaxMovesWallpaperFromSensors() {
		android.hardware.SensorManager sm = (android.hardware.SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		android.hardware.Sensor acc = org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(acc);
		// With parallax on and an accelerometer present, the activity registers for it on start.
		prefs.edit().putBoolean("preference_parallax", true).commit();
		start();
		assertTrue(shadowOf(sm).hasListener(a, acc));
		// The sample (2, 0, -1) is expected to shift the wallpaper's paddings to -100 left, -160
		// right and -115 top.
		shadowOf(sm).sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder.newBuilder(acc, new float[] { 2, 0, -1 }).build());
		View wall = a.findViewById(R.id.imageView2);
		assertEquals(-100, wall.getPaddingLeft());
		assertEquals(-160, wall.getPaddingRight());
		assertEquals(-115, wall.getPaddingTop());

		// Once a rotation vector sensor also exists, a newly started instance registers for that
		// sensor.
		android.hardware.Sensor rot = org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ROTATION_VECTOR);
		shadowOf(sm).addSensor(rot);
		start();
		assertTrue(shadowOf(sm).hasListener(a, rot));
	}

	@Test
	public void homeHandsOverToStoredLauncherOrAsksFirst() throws Exception {
		// Built without the broadcast flag, the activity finishes and starts the stored launcher.
		LockScreenActivity home = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
		assertTrue(home.isFinishing());
		assertEquals(HOME, next().getComponent());

		// With no stored launcher and two home screens, the activity stores HOME first and asks
		// with a dialog while it stays open.
		prefs.edit().remove("launcher").commit();
		ComponentName other = new ComponentName("com.example.other", "com.example.other.Home");
		addActivity(other, Intent.ACTION_MAIN, Intent.CATEGORY_HOME);
		ActivityController<LockScreenActivity> first = Robolectric.buildActivity(LockScreenActivity.class).setup();
		assertEquals(HOME.getPackageName(), prefs.getString("launcher", ""));
		AlertDialog launchers = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Select Default Launcher", shadowOf(launchers).getTitle());
		assertFalse(first.get().isFinishing());
		// The list order is not fixed, so pick is whichever index is not HOME; choosing it
		// replaces the stored launcher and finishes the activity.
		int pick = ((AppEntry) launchers.getListView().getItemAtPosition(0)).packageName.equals(HOME.getPackageName()) ? 1 : 0;
		shadowOf(launchers).clickOnItem(pick);
		idle();
		assertEquals(other.getPackageName(), prefs.getString("launcher", ""));
		assertTrue(first.get().isFinishing());
		first.pause().stop().destroy();
		prefs.edit().putString("launcher", HOME.getPackageName()).commit();

		start();
		// Home key down is consumed and starts nothing; key up starts the launcher while the lock
		// screen stays open.
		assertTrue(a.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_HOME)));
		assertNull(next());
		a.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_HOME));
		assertEquals(HOME, next().getComponent());
		assertFalse(a.isFinishing());
	}

	@Test
	public void callEndReopensLockScreenOnlyWhileItLives() {
		android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		prefs.edit().putBoolean("isStartFromBroadcast", true).commit();
		// While the activity exists, a call going from ringing to idle starts the lock screen
		// again.
		ActivityController<LockScreenActivity> lock = Robolectric.buildActivity(LockScreenActivity.class).setup();
		shadowOf(tm).setCallState(android.telephony.TelephonyManager.CALL_STATE_RINGING);
		shadowOf(tm).setCallState(android.telephony.TelephonyManager.CALL_STATE_IDLE);
		assertEquals(LockScreenActivity.class.getName(), next().getComponent().getClassName());
		// After destroy the same call change is expected to start nothing.
		lock.pause().stop().destroy();
		shadowOf(tm).setCallState(android.telephony.TelephonyManager.CALL_STATE_RINGING);
		shadowOf(tm).setCallState(android.telephony.TelephonyManager.CALL_STATE_IDLE);
		assertNull(next());
	}

	@Test
	public void angleHelpers() {
		// isSpecialValue is true for 5 and false for 2, 1 and -3.
		assertTrue(LockScreenActivity.isSpecialValue(5));
		assertFalse(LockScreenActivity.isSpecialValue(2));
		assertFalse(LockScreenActivity.isSpecialValue(1));
		assertFalse(LockScreenActivity.isSpecialValue(-3));
		// isBetween takes its bounds in either order and excludes them: 89 lies between 88 and 90,
		// while 90 does not.
		assertTrue(LockScreenActivity.isBetween(88, 90, 89));
		assertTrue(LockScreenActivity.isBetween(90, 88, 89));
		assertFalse(LockScreenActivity.isBetween(88, 90, 90));
		// With azimuth 178 or 180, a negative angle gains 360 (-178 becomes 182, -5 becomes 355);
		// positive angles, and any angle while the azimuth is negative, come back unchanged in
		// these cases.
		LockScreenActivity.azimuthDegrees = 178;
		assertEquals(182, LockScreenActivity.normalizeAngle(-178), 0.001);
		assertEquals(0.5f, LockScreenActivity.normalizeAngle(0.5f), 0.001);
		assertEquals(10, LockScreenActivity.normalizeAngle(10), 0.001);
		LockScreenActivity.azimuthDegrees = 180;
		assertEquals(355, LockScreenActivity.normalizeAngle(-5), 0.001);
		LockScreenActivity.azimuthDegrees = -170;
		assertEquals(170, LockScreenActivity.normalizeAngle(170), 0.001);
		LockScreenActivity.azimuthDegrees = -180;
		assertEquals(-5, LockScreenActivity.normalizeAngle(-5), 0.001);
	}

	@Test
	public void smoothingAveragesLastTwentySamples() {
		// Built with new instead of Robolectric, because only the plain smoothing methods are
		// called.
		LockScreenActivity s = new LockScreenActivity();
		assertEquals(4, s.smoothRoll(4), 0.001);
		assertEquals(3, s.smoothRoll(2), 0.001);
		// Each smoother averages the samples seen, at most the last twenty: 4 then 2 average to 3,
		// and after 1 to 21 plus 22 the window holds 3 to 22, whose mean is 12.5.
		for (int i = 1; i <= 21; i++) {
			s.smoothPitch(i);
			s.smoothAccelZ(-i);
		}
		assertEquals(12.5, s.smoothPitch(22), 0.001);
		assertEquals(-12.5, s.smoothAccelZ(-22), 0.001);
	}
}
