// Stand-in for the StartApp ad SDK's com.startapp.android.publish.StartAppAd: logs only.
package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * StartApp ad stand-in.
 */
public class StartAppAd {
	private static final String TAG = "StartAppAd";

	/** Kind of ad to load. */
	public enum AdMode {
		OFFERWALL
	}

	public StartAppAd(Context context) {
	}

	public static void init(Activity activity, String devId, String appId) {
		Log.i(TAG, "init");
	}

	public void onResume() {
		Log.i(TAG, "onResume");
	}

	public void loadAd(AdMode mode) {
		Log.i(TAG, "loadAd " + mode);
	}

	public void showAd() {
		Log.i(TAG, "showAd");
	}

	public void onBackPressed() {
		Log.i(TAG, "onBackPressed");
	}
}
