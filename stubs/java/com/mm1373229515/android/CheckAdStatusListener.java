// Stand-in for the MiniMob SDK's com.mm1373229515.android.CheckAdStatusListener.
package com.mm1373229515.android;

/**
 * Told by {@link MiniMob#startAds} whether an ad was served.
 */
public interface CheckAdStatusListener {
	void adServed(boolean adServed);
}
