/*
 * Keeps LockScreenReceiver registered for SCREEN_OFF from onCreate to onDestroy. It also publishes
 * its state through two static flags that are updated in step with the service's lifecycle.
 */
package com.rentaria.ios7lockscreen;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.preference.PreferenceManager;

/**
 * Runs while the lock screen is enabled. SCREEN_OFF reaches only a registered receiver, so this
 * service holds LockScreenReceiver registered for it while it runs.
 */
public class MainService extends Service {
	/**
	 * True while the service runs.
	 */
	public static boolean isRunning = false;
	/**
	 * Set while the lock screen is enabled, so ScreenStateReceiver leaves the service running.
	 */
	public static boolean keepRunning = false;

	private LockScreenReceiver lockScreenReceiver;

	@Override
	public void onCreate() {
		super.onCreate();
		lockScreenReceiver = new LockScreenReceiver();
		// Registering in onCreate rather than onStartCommand means repeated starts never register
		// the receiver twice; onDestroy unregisters this same instance.
		registerReceiver(lockScreenReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
		isRunning = true;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The preference is read again on every start, so a start made after it is turned off
		// clears keepRunning. START_STICKY restarts bring a null intent, which this method never
		// uses.
		keepRunning = PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean("preferences_enabled_key", false);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(lockScreenReceiver);
		isRunning = false;
		// Both flags are reset here, so a destroyed service reports neither running nor kept.
		keepRunning = false;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
