/*
 * Reacts to screen-off broadcasts by starting LockScreenActivity when the
 * "preferences_enabled_key" preference is on. Before starting it, it disables the system keyguard
 * and records in shared preferences that the start came from this broadcast. Any other broadcast,
 * or a screen-off while the feature is off, sets that record back to false.
 */
package com.rentaria.ios7lockscreen;

import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class LockScreenReceiver extends BroadcastReceiver {
    @SuppressWarnings("deprecation")
    @Override
    public void onReceive(Context context, Intent intent) {
        String broadcastAction = intent.getAction();
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        KeyguardManager keyguard = (KeyguardManager) context
                .getSystemService(Context.KEYGUARD_SERVICE);
        KeyguardLock keylock = keyguard.newKeyguardLock("keyguard");
        // Defaults to false, so the custom lock screen stays off until the setting has been
        // stored.
        boolean customLockscreenEnabled = preferences.getBoolean("preferences_enabled_key", false);
        if(customLockscreenEnabled)
        	Log.i("preferences_enabled_key","yes");
        	
        // Check for Broadcasted action
        if (broadcastAction.equals(Intent.ACTION_SCREEN_OFF)
                && customLockscreenEnabled) {

			Log.i("start", "activity");
			// The system keyguard gives way only to the custom lock screen that starts here.
			keylock.disableKeyguard();
			// commit writes synchronously, so the flag is stored before LockScreenActivity starts
			// and can read it.
			preferences.edit().putBoolean("isStartFromBroadcast",true).commit();
            // When screen turned off, Start out activity
            Intent lockScreenIntent = new Intent(context,
                    LockScreenActivity.class);
            lockScreenIntent
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // NEW_TASK is needed because a receiver's context is not an activity. SINGLE_TOP
            // together with CLEAR_TOP reuses an existing instance instead of stacking another one.
            lockScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            lockScreenIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            lockScreenIntent.addCategory(Intent.CATEGORY_DEFAULT);
            lockScreenIntent.addCategory(Intent.CATEGORY_HOME);
            context.startActivity(lockScreenIntent);
        } else {
        	preferences.edit().putBoolean("isStartFromBroadcast",false).commit();
        }

    }

}
