/*
 * Static entry point: keeps one process-wide listener list, initialises the shared VolleyManager,
 * and launches Checkout with the credentials and keywords packed as intent extras. The
 * showCheckout overloads all end in the three-argument one, with empty keywords by default.
 */
package com.gardalor.sdk;

import android.content.Context;
import android.content.Intent;

import com.gardalor.sdk.api.ApiInterface;
import com.gardalor.sdk.models.Credentials;
import com.gardalor.sdk.volley.VolleyManager;

import java.util.ArrayList;
import java.util.List;

public class GardaLor {

	private static List<GardaLorListener> mListeners = new ArrayList<GardaLorListener>();
	
	private GardaLor() {}
	
	public static void init(Context context) {
		VolleyManager.init(context);
	}
	
	public static void addListener(GardaLorListener listener) {
		mListeners.add(listener);
	}
	
	public static void clearListeners() {
		mListeners.clear();
	}
	
	/**
	 * Returns the live list, not a copy, so a caller's changes alter the registry; Checkout copies
	 * it before notifying.
	 */
	public static List<GardaLorListener> getListeners() {
		return mListeners;
	}
	
	public static void removeListener(GardaLorListener listener) {
		mListeners.remove(listener);
	}
	
	public static void showCheckout(Context context, ApiInterface apiInterface) {
		showCheckout(context, apiInterface.getCredentials());
	}
	
	public static void showCheckout(Context context, Credentials credentials) {
		showCheckout(context, credentials, "");
	}
	
	public static void showCheckout(Context context, Credentials credentials, String keywords) {
		Intent intent = new Intent(context, Checkout.class);
		
		init(context);
		
		intent.putExtra(Checkout.EXTRA_APP_ID, credentials.appId);
		intent.putExtra(Checkout.EXTRA_DEVELOPER_ID, credentials.developerId);
		intent.putExtra(Checkout.EXTRA_TOKEN, credentials.token);
		// Always set, even when empty, so Checkout's hasExtra check is true for every launch from
		// here.
		intent.putExtra(Checkout.EXTRA_KEYWORDS, keywords);
		context.startActivity(intent);
	}
	
}
