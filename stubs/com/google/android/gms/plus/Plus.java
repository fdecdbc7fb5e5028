/*
 * Stand-in for Google Play services: the Google+ API, scope and account access a client
 * uses, written for running the SDK without Google's apps and servers.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

public final class Plus {

    public static final Api API = new Api("Plus.API");
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");

    public static final Account AccountApi = new Account() {
        @Override
        public String getAccountName(GoogleApiClient client) {
            android.accounts.Account account = client.getAccount();
            return account == null ? null : account.name;
        }

        @Override
        public void clearDefaultAccount(GoogleApiClient client) {
            client.clearAccount();
        }
    };

    private Plus() {
    }
}
