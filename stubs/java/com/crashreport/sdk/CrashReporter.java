// Stand-in for the crash-report SDK's com.crashreport.sdk.CrashReporter: logs only.
package com.crashreport.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Crash reporting stand-in.
 */
public class CrashReporter {
	public static void init(Context context) {
		Log.i("CrashReporter", "init");
	}
}
