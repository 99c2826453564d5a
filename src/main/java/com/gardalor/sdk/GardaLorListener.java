package com.gardalor.sdk;

/**
 * Receives SDK events. Register with GardaLor.addListener. onSDKClose fires when the checkout
 * screen is destroyed.
 */
public interface GardaLorListener {
	
	public void onDeveloperCredentialsNotSupplied();
	
	public void onInvalidCredentials();
	
	public void onSDKClose();
	
	public void onServerError();
	
}
