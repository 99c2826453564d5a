// Stand-in for the MiniMob ad SDK's com.mm1373229515.android.MiniMob: logs only; startAds answers "no ad served".
package com.mm1373229515.android;

import android.content.Context;
import android.util.Log;

/**
 * MiniMob ad stand-in.
 */
public class MiniMob {
	private static final String TAG = "MiniMob";

	public static void startAds(Context context, CheckAdStatusListener listener) {
		Log.i(TAG, "startAds");
		listener.adServed(false);
	}

	public static void showAdWall(Context context) {
		Log.i(TAG, "showAdWall");
	}
}
