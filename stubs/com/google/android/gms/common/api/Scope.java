/*
 * Stand-in for Google Play services: an OAuth scope a GoogleApiClient asks for,
 * written for running the SDK without Google's apps and servers.
 */
package com.google.android.gms.common.api;

public final class Scope {

    private final String uri;

    public Scope(String uri) {
        this.uri = uri;
    }
}
