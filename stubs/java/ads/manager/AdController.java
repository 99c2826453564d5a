// Stand-in for the ad-mediation library's ads.manager.AdController: logs only, no network is made active.
package ads.manager;

import android.content.Context;
import android.util.Log;

/**
 * Ad mediation stand-in: {@link #activeNetwork} stays null (no network active).
 */
public class AdController {
	private static final String TAG = "AdController";

	public static AdNetwork activeNetwork;

	public static void onFirstRun(Context context) {
		Log.i(TAG, "onFirstRun");
	}

	public static void onRepeatRun(Context context) {
		Log.i(TAG, "onRepeatRun");
	}
}
