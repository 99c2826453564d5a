// Stand-in for the MobileCore SDK's com.ironsource.mobilcore.CallbackResponse.
package com.ironsource.mobilcore;

/**
 * Told how an offer wall closed; the stand-in never shows one, so never calls it.
 */
public interface CallbackResponse {
	void onConfirmation(TYPE type);

	/** How the offer wall closed. */
	enum TYPE {
	}
}
