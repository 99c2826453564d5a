/*
 * Robolectric tests for the lock flow. They cover the settings switch that starts and stops
 * MainService, and that service's screen-off receiver, which opens LockScreenActivity and disables
 * the keyguard only when the feature is on. They also cover screen-on handling, which stops the
 * service unless keepRunning is set, and LockerService bringing the lock screen back. The
 * MainService and ScreenStateReceiver flags are static, so setUp resets them before every test and
 * one test's values cannot leak into the next.
 */
package com.rentaria.ios7lockscreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowKeyguardManager;

@RunWith(RobolectricTestRunner.class)
public class LockServiceTest {
	Application app;
	SharedPreferences prefs;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// commit() writes synchronously, so every component built afterwards reads this value.
		prefs.edit().putString("wallpaper", "background1").commit();
		MainService.isRunning = false;
		MainService.keepRunning = false;
		ScreenStateReceiver.screenOn = true;
	}

	/**
	 * Scans the receivers registered on the application and returns true if one has the given type
	 * and its filter lists the action. The tests use it to see registration appear on create and
	 * disappear on destroy.
	 */
	boolean registered(Class<? extends BroadcastReceiver> type, String action) {
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			if (type.isInstance(w.getBroadcastReceiver()) && w.getIntentFilter().hasAction(action)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void enableSwitchStartsServiceThatListensForScreenOff() {
		Robolectric.buildActivity(SettingsActivity.class).setup();
		while (shadowOf(app).getNextStartedService() != null);
		prefs.edit().putBoolean("preferences_enabled_key", true).commit();
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(MainService.class.getName(), start.getComponent().getClassName());
		// Robolectric only records started services, so the test builds MainService from the
		// recorded intent and drives create and startCommand itself.
		ServiceController<MainService> service = Robolectric.buildService(MainService.class, start).create().startCommand(0, 1);
		assertTrue(MainService.isRunning);
		assertTrue(MainService.keepRunning);
		assertTrue(registered(LockScreenReceiver.class, Intent.ACTION_SCREEN_OFF));

		prefs.edit().putBoolean("preferences_enabled_key", false).commit();
		assertEquals(MainService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// Destruction is also driven by hand; only after it should the flag drop and the
		// screen-off receiver be unregistered.
		service.destroy();
		assertFalse(MainService.isRunning);
		assertFalse(registered(LockScreenReceiver.class, Intent.ACTION_SCREEN_OFF));
	}

	@Test
	public void screenOffOpensLockScreenOnlyWhenEnabled() {
		// The enabled switch was never written here, so the first screen-off below runs with the
		// feature off.
		ServiceController<MainService> service = Robolectric.buildService(MainService.class).create().startCommand(0, 1);
		KeyguardManager.KeyguardLock keyguard = ((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("test");
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// Idling the main looper delivers the queued broadcast before the assertions run.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
		// The getter defaults to true, so this passes only if something has stored false.
		assertFalse(prefs.getBoolean("isStartFromBroadcast", true));
		assertTrue(((ShadowKeyguardManager.ShadowKeyguardLock) Shadow.extract(keyguard)).isEnabled());

		prefs.edit().putBoolean("preferences_enabled_key", true).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		Intent lock = shadowOf(app).getNextStartedActivity();
		assertEquals(LockScreenActivity.class.getName(), lock.getComponent().getClassName());
		// NEW_TASK is required because the activity is started from a non-activity context.
		assertTrue((lock.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// The keyguard lock is disabled only in the enabled case, so the assertion above shows it
		// was still enabled while the feature was off.
		assertFalse(((ShadowKeyguardManager.ShadowKeyguardLock) Shadow.extract(keyguard)).isEnabled());
		LockScreenActivity a = Robolectric.buildActivity(LockScreenActivity.class, lock).setup().get();
		assertFalse(a.isFinishing());
		assertTrue(((TextView) a.findViewById(R.id.clock)).getText().length() > 0);
		assertFalse(prefs.getBoolean("isStartFromBroadcast", true));

		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ScreenStateReceiver.screenOn);
		// With keepRunning true, screen-on must leave the service alone; with it false, the same
		// broadcast records a stop of MainService.
		MainService.keepRunning = true;
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ScreenStateReceiver.screenOn);
		assertNull(shadowOf(app).getNextStoppedService());
		MainService.keepRunning = false;
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.destroy();
	}

	@Test
	public void lockerServiceShowLockBringsLockScreenBack() throws Exception {
		prefs.edit().putBoolean("isStartFromBroadcast", true).putBoolean("preferences_pin_enabled_key", true).commit();
		// Losing window focus, while both the broadcast flag and the PIN are enabled, leads to a
		// LockerService start.
		Robolectric.buildActivity(LockScreenActivity.class).setup().get().onWindowFocusChanged(false);
		Intent show = null;
		// The start arrives asynchronously, so the loop polls up to 100 times at 10 ms, about one
		// second, before giving up.
		for (int i = 0; show == null && i < 100; i++) {
			Thread.sleep(10);
			show = shadowOf(app).getNextStartedService();
		}
		assertTrue(show.getBooleanExtra("showLock", false));
		ServiceController<LockerService> locker = Robolectric.buildService(LockerService.class, show).create().startCommand(0, 1);
		// The flag must still be true after the service has run, because the relaunched lock
		// screen is treated as coming from a broadcast.
		assertTrue(prefs.getBoolean("isStartFromBroadcast", false));
		Intent lock = shadowOf(app).getNextStartedActivity();
		assertEquals(LockScreenActivity.class.getName(), lock.getComponent().getClassName());
		assertTrue((lock.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// The service stops itself once it has launched the activity.
		assertTrue(shadowOf(locker.get()).isStoppedBySelf());
		assertFalse(Robolectric.buildActivity(LockScreenActivity.class, lock).setup().get().isFinishing());
	}
}
