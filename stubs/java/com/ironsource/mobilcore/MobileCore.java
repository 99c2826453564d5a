// Stand-in for the ironSource MobileCore ad SDK's com.ironsource.mobilcore.MobileCore: logs only.
package com.ironsource.mobilcore;

import java.util.Arrays;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * MobileCore offer-wall stand-in.
 */
public class MobileCore {
	private static final String TAG = "MobileCore";

	/** Log level of the SDK. */
	public enum LOG_TYPE {
		PRODUCTION
	}

	/** Ad units to set up. */
	public enum AD_UNITS {
		OFFERWALL
	}

	public static void init(Context context, String devHash, LOG_TYPE logType, AD_UNITS... adUnits) {
		Log.i(TAG, "init " + logType + " " + Arrays.toString(adUnits));
	}

	public static void showOfferWall(Activity activity, CallbackResponse callback) {
		Log.i(TAG, "showOfferWall");
	}
}
