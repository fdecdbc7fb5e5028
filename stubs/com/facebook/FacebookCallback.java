/*
 * Stand-in for Facebook's Android SDK: the callback that receives a request's outcome,
 * written for running the SDK without Facebook's app and servers.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
