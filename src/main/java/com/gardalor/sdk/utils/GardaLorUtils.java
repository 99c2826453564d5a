/*
 * Holds static helpers only; the private constructor keeps the class from being instantiated.
 */
package com.gardalor.sdk.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * Helpers for the SDK.
 */
public class GardaLorUtils {

    private GardaLorUtils() {}

    /**
     * The device's ANDROID_ID, sent with every call as deviceID.
     */
    public static String getDeviceId(Context context) {
        // The value is read from the system settings on every call; nothing is cached here.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

}
