// Stand-in for the AppWiz SDK's com.analitics.api.OnEulaScreenClosedHandler.
package com.analitics.api;

/**
 * Called back by {@link AppwizSDK#init} once its EULA screen is closed.
 */
public interface OnEulaScreenClosedHandler {
	void continueToApp(int appwizResultCode);
}
