/*
 * Holds the three caller identifiers as public, mutable fields that the constructor sets together,
 * with no check for null or empty values.
 */
package com.gardalor.sdk.models;

/**
 * The app id, developer id and token that identify the caller to the server.
 */
public class Credentials {

    public String appId;
    public String developerId;
    public String token;

    public Credentials(String appId, String developerId, String token) {
        this.appId = appId;
        this.developerId = developerId;
        this.token = token;
    }

}
