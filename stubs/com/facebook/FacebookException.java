/*
 * Stand-in for Facebook's Android SDK: the error handed to FacebookCallback.onError,
 * written for running the SDK without Facebook's app and servers.
 */
package com.facebook;

public class FacebookException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public FacebookException(String message) {
        super(message);
    }
}
