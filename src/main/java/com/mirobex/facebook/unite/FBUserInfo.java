/*
 * Holds a signed-in user's id, application id, token and last refresh time. Only userId can be
 * read back; the other three have setters only.
 */
package com.mirobex.facebook.unite;

import java.util.Date;

/** A user signed in through Facebook or Google. */
public class FBUserInfo {

    private String userId;
    private String applicationId;
    /**
     * Time of the last refresh, as a java.util.Date.
     */
    private Date lastRefresh;
    private String token;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public void setLastRefresh(Date lastRefresh) {
        this.lastRefresh = lastRefresh;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
