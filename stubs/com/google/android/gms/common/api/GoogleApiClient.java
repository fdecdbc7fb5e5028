/*
 * Stand-in for Google Play services: signs in with the device's own Google account (from
 * AccountManager), written for running the SDK without Google's apps and servers.
 */
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    private static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    /** The APIs and scopes are accepted but change nothing: sign-in is the same for all. */
    public static class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> failedListeners =
                new ArrayList<OnConnectionFailedListener>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
            callbacks.add(callback);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public Builder addApi(Api api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, callbacks, failedListeners);
        }
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean connecting;
    private boolean connected;
    private Account account;

    private GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks,
            List<OnConnectionFailedListener> failedListeners) {
        this.context = context;
        this.callbacks = callbacks;
        this.failedListeners = failedListeners;
    }

    /**
     * Looks for a Google account on the device and posts the outcome to the main looper:
     * with one, the client connects and calls onConnected(null); without, the failure
     * listeners get SIGN_IN_REQUIRED with a resolution that adds or chooses an account.
     * Does nothing while connecting or connected.
     */
    public void connect() {
        if (connecting || connected) {
            return;
        }
        connecting = true;
        Account[] accounts = AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE);
        final Account found = accounts.length > 0 ? accounts[0] : null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                finishConnect(found);
            }
        });
    }

    public boolean isConnecting() {
        return connecting;
    }

    public boolean isConnected() {
        return connected;
    }

    /** The signed-in account, or null (read by Plus.AccountApi). */
    public Account getAccount() {
        return account;
    }

    /** Forgets the signed-in account (used by Plus.AccountApi). */
    public void clearAccount() {
        account = null;
    }

    private void finishConnect(Account found) {
        connecting = false;
        if (found != null) {
            account = found;
            connected = true;
            for (ConnectionCallbacks callback : callbacks) {
                callback.onConnected(null);
            }
            return;
        }
        Intent chooser = AccountManager.newChooseAccountIntent(null, null,
                new String[] {GOOGLE_ACCOUNT_TYPE}, null, null, null, null);
        PendingIntent resolution = PendingIntent.getActivity(context, 0, chooser, PendingIntent.FLAG_IMMUTABLE);
        ConnectionResult result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, resolution);
        for (OnConnectionFailedListener listener : failedListeners) {
            listener.onConnectionFailed(result);
        }
    }
}
