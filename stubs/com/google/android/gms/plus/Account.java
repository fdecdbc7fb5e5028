/*
 * Stand-in for Google Play services: reads and forgets a client's signed-in account,
 * written for running the SDK without Google's apps and servers.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public interface Account {

    /** The name of the client's account, or null when it has none. */
    String getAccountName(GoogleApiClient client);

    void clearDefaultAccount(GoogleApiClient client);
}
