/*
 * Collects device details into fields through one call to getBasicInfo(context), and the getters
 * read them back. Before that call the strings are empty and the coordinates are 0. The phone and
 * location reads are each wrapped, so a missing permission leaves their defaults in place instead
 * of throwing.
 */
package com.mirobex.api;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/** What the device tells of itself, sent with registrations. */
public class BasicInfo {

    private String imei = "";
    private String screenResolution = "";
    private String phoneInfo = "";
    private String osVersion = "";
    private String phoneNum = "";
    /**
     * Degrees; 0 until a location has been read.
     */
    private double latitude;
    private double longitude;

    public void getBasicInfo(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Written as width*height, e.g. 1080*1920 in portrait.
        screenResolution = dm.widthPixels + "*" + dm.heightPixels;
        phoneInfo = Build.MODEL;
        osVersion = Build.VERSION.RELEASE;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // String.valueOf turns a null answer into the text "null", not an empty string.
            imei = String.valueOf(tm.getDeviceId());
            phoneNum = String.valueOf(tm.getLine1Number());
        } catch (SecurityException e) {
            // Without the phone permission the device keeps these to itself.
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            // Reads only the network provider's cached fix and requests no update; with no fix,
            // the fields keep their earlier values.
            Location location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
        } catch (SecurityException e) {
            // Without the location permission the position stays 0.
        }
    }

    public String getImei() {
        return imei;
    }

    public String getScreenResolution() {
        return screenResolution;
    }

    public String getPhoneInfo() {
        return phoneInfo;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
