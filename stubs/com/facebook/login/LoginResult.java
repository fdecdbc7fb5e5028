/*
 * Stand-in for Facebook's Android SDK: the outcome of a successful login,
 * written for running the SDK without Facebook's app and servers.
 */
package com.facebook.login;

import com.facebook.AccessToken;

public final class LoginResult {

    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
