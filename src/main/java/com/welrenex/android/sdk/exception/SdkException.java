/*
 * A checked exception that carries only a message, with no cause and no other fields.
 */
package com.welrenex.android.sdk.exception;

/**
 * An SDK failure worth reporting, such as a server answer other than 200.
 */
public class SdkException extends Exception {

    public SdkException(String message) {
        super(message);
    }
}
