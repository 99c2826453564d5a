// Stand-in for the crash-reporting library shipped obfuscated as com.a.a.d: logs only.
package com.a.a;

import android.content.Context;
import android.util.Log;

/**
 * Crash reporting stand-in: {@code a(Context)} starts it, {@code a(Throwable)} records one.
 */
public class d {
	private static final String TAG = "CrashReport";

	public static void a(Context context) {
		Log.i(TAG, "start");
	}

	public static void a(Throwable throwable) {
		Log.i(TAG, "record", throwable);
	}
}
