// Stand-in for Google Analytics v2's com.google.analytics.tracking.android.EasyTracker: logs only.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.util.Log;

/**
 * Analytics stand-in: activity start/stop and a tracker that logs views, events and exceptions.
 */
public class EasyTracker {
	private static final String TAG = "EasyTracker";
	private static final EasyTracker instance = new EasyTracker();
	private static final Tracker tracker = new Tracker();

	public static EasyTracker getInstance() {
		return instance;
	}

	public static Tracker getTracker() {
		return tracker;
	}

	public void activityStart(Activity activity) {
		Log.i(TAG, "activityStart " + activity.getClass().getSimpleName());
	}

	public void activityStop(Activity activity) {
		Log.i(TAG, "activityStop " + activity.getClass().getSimpleName());
	}

	/**
	 * The tracker behind {@link EasyTracker#getTracker()}.
	 */
	public static class Tracker {
		/**
		 * The real Tracker sends this as a screen-view hit to Google Analytics; nothing is sent
		 * here.
		 */
		public void sendView(String screen) {
			Log.i(TAG, "sendView " + screen);
		}

		public void sendEvent(String category, String action, String label, Long value) {
			Log.i(TAG, "sendEvent " + category + " " + action + " " + label + " " + value);
		}

		public void sendException(String description, boolean fatal) {
			Log.i(TAG, "sendException " + description + " " + fatal);
		}
	}
}
