/*
 * Stand-in for AppsFlyer's Android SDK: the property types the SDK's callers name,
 * written for running the SDK without AppsFlyer's servers.
 */
package com.appsflyer;

public final class AppsFlyerProperties {

    private AppsFlyerProperties() {
    }

    /** How user emails would be hashed before they are sent. */
    public enum EmailsCryptType {
        MD5
    }
}
