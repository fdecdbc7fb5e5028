/*
 * Stand-in for Facebook's Android SDK: login asks for an activity with the action
 * "com.facebook.LOGIN" and reads its answer through CallbackManager, written for running
 * the SDK without Facebook's app and servers (whoever plays Facebook gives the answer).
 */
package com.facebook.login;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

    /** Request code of the login request started by logInWithReadPermissions. */
    public static final int LOGIN_REQUEST_CODE = 7301;

    private static final LoginManager INSTANCE = new LoginManager();

    private AccessToken currentToken;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * Starts new Intent("com.facebook.LOGIN") for result with LOGIN_REQUEST_CODE, the
     * permissions in the string-array-list extra "permissions".
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent request = new Intent("com.facebook.LOGIN");
        request.putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
        try {
            activity.startActivityForResult(request, LOGIN_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            Log.w("Facebook", "no activity answers com.facebook.LOGIN", e);
        }
    }

    /** The callback gets the answer; a successful one also becomes the current token. */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.setLoginCallback(new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                currentToken = result.getAccessToken();
                callback.onSuccess(result);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                callback.onError(error);
            }
        });
    }

    public void logOut() {
        currentToken = null;
    }
}
