// Stand-in for StartApp's search-box SDK, com.searchboxsdk.android.StartAppSearch: logs only.
package com.searchboxsdk.android;

import android.app.Activity;
import android.util.Log;

/**
 * StartApp search-box stand-in.
 */
public class StartAppSearch {
	public static void init(Activity activity, String devId, String appId) {
		Log.i("StartAppSearch", "init");
	}
}
