/*
 * Stand-in for Google Play services: names an API a GoogleApiClient asks for,
 * written for running the SDK without Google's apps and servers.
 */
package com.google.android.gms.common.api;

public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }
}
