// Stand-in for the AppWiz ad SDK's com.analitics.api.AppwizSDK: logs only; init calls its handler back.
package com.analitics.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * AppWiz ad SDK stand-in. It shows no EULA screen: {@code init} answers the handler at once with
 * {@link #RESULT_CONTINUE}.
 */
public class AppwizSDK {
	private static final String TAG = "AppwizSDK";
	/** The result code given to the handler: the EULA was closed and the app goes on (not 3). */
	public static final int RESULT_CONTINUE = 1;

	public static void init(Activity activity, OnEulaScreenClosedHandler handler) {
		Log.i(TAG, "init");
		handler.continueToApp(RESULT_CONTINUE);
	}

	public static void startAppWall(Context context) {
		Log.i(TAG, "startAppWall");
	}

	public static void startExitAds(Context context) {
		Log.i(TAG, "startExitAds");
	}
}
