/*
 * Stand-in for Facebook's Android SDK: routes the login activity's result to the registered
 * callback, written for running the SDK without Facebook's app and servers.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Date;

public class CallbackManager {

    private FacebookCallback<LoginResult> loginCallback;

    private CallbackManager() {
    }

    public static class Factory {

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /** Keeps the callback that receives the login answer (used by LoginManager.registerCallback). */
    public void setLoginCallback(FacebookCallback<LoginResult> callback) {
        loginCallback = callback;
    }

    /**
     * Hands a login answer ({@link LoginManager#LOGIN_REQUEST_CODE}) to the registered callback:
     * a string extra "error" gives onError; RESULT_OK with string extras "user_id" and
     * "access_token" (and optional "application_id") gives onSuccess; RESULT_CANCELED gives
     * onCancel. Returns false for other request codes or when no callback is registered.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookCallback<LoginResult> callback = loginCallback;
        if (requestCode != LoginManager.LOGIN_REQUEST_CODE || callback == null) {
            return false;
        }
        String error = data == null ? null : data.getStringExtra("error");
        if (error != null) {
            callback.onError(new FacebookException(error));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else if (resultCode != Activity.RESULT_OK) {
            callback.onError(new FacebookException("login ended with result code " + resultCode));
        } else {
            String userId = data == null ? null : data.getStringExtra("user_id");
            String token = data == null ? null : data.getStringExtra("access_token");
            if (userId == null || token == null) {
                callback.onError(new FacebookException("login answer without user_id or access_token"));
            } else {
                AccessToken accessToken = new AccessToken(token, data.getStringExtra("application_id"),
                        userId, new Date());
                callback.onSuccess(new LoginResult(accessToken));
            }
        }
        return true;
    }
}
