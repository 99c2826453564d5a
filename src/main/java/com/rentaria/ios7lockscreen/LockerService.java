/*
 * Runs briefly for each start: when showLock is set it stores the broadcast flag and relaunches
 * LockScreenActivity, then stops. It keeps no state between starts.
 */
package com.rentaria.ios7lockscreen;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.preference.PreferenceManager;

/**
 * Brings the lock screen back when it lost focus or stopped while still locked (extra showLock),
 * the same way the screen-off broadcast opens it, and then stops.
 */
public class LockerService extends Service {
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getBooleanExtra("showLock", false)) {
			// commit writes synchronously, so the flag is stored before the activity is started.
			PreferenceManager.getDefaultSharedPreferences(this).edit()
					.putBoolean("isStartFromBroadcast", true).commit();
			Intent lockScreenIntent = new Intent(this, LockScreenActivity.class);
			// NEW_TASK is required to start an activity from a service. CLEAR_TOP together with
			// SINGLE_TOP reuses a running lock screen instead of stacking another one.
			lockScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			lockScreenIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			lockScreenIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(lockScreenIntent);
		}
		// stopSelf(startId) stops the service only if no later start is pending. START_NOT_STICKY
		// keeps the system from restarting it.
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
