/*
 * Stand-in for Facebook's Android SDK: the token a login hands back,
 * written for running the SDK without Facebook's app and servers.
 */
package com.facebook;

import java.util.Date;

public final class AccessToken {

    private final String token;
    private final String applicationId;
    private final String userId;
    private final Date lastRefresh;

    public AccessToken(String token, String applicationId, String userId, Date lastRefresh) {
        this.token = token;
        this.applicationId = applicationId;
        this.userId = userId;
        this.lastRefresh = lastRefresh;
    }

    public String getToken() {
        return token;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getUserId() {
        return userId;
    }

    public Date getLastRefresh() {
        return lastRefresh;
    }
}
