/*
 * Success-or-failure callback whose int names which kind of request completed.
 */
package com.welrenex.android.sdk;

public interface StatusListener {

    void onSuccess(int status);
    void onFailure(int status);
}
