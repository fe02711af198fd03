/*
 * Gives device identifiers: the Google advertising id with its limit-ad-tracking flag, the Android
 * id, the telephony device id and the Wi-Fi MAC address. Each getter looks up its source on every
 * call through the application context of UnityPlayer.currentActivity, so that field must be set
 * before any of them runs. A failed advertising-id or device-id lookup is logged as a warning and
 * gives null.
 */
package com.valtavik.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.unity3d.player.UnityPlayer;

public class UDID {

    private static Context context() {
        // This throws NullPointerException while currentActivity is still null.
        return UnityPlayer.currentActivity.getApplicationContext();
    }

    // Google advertising id info from Play Services, null when they can't give it
    private static AdvertisingIdClient.Info getAdvertisingIdInfo() {
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(context());
        } catch (Exception e) {
            Log.w("Google advertising id is not available: " + e);
            return null;
        }
    }

    /**
     * This makes a full Play Services lookup on each call, as isLATEnabled does too; a caller that
     * needs both values triggers two lookups.
     */
    public static boolean isGoogleAIDAvailable() {
        return getGoogleAID() != null;
    }

    public static String getGoogleAID() {
        final AdvertisingIdClient.Info info = getAdvertisingIdInfo();
        return info == null ? null : info.getId();
    }

    public static boolean isLATEnabled() {
        final AdvertisingIdClient.Info info = getAdvertisingIdInfo();
        // Missing info gives false, the same answer as "tracking not limited".
        return info != null && info.isLimitAdTrackingEnabled();
    }

    public static String getAndroidId() {
        return Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceId() {
        try {
            final TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId needs the READ_PHONE_STATE permission. Without it the SecurityException
            // below is caught and null is returned.
            return tm == null ? null : tm.getDeviceId();
        } catch (SecurityException e) {
            Log.w("Device id is not available: " + e);
            return null;
        }
    }

    public static String getMacAddr() {
        final WifiManager wm = (WifiManager) context().getSystemService(Context.WIFI_SERVICE);
        final WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        // This is null when the Wi-Fi service or its connection info is missing.
        return info == null ? null : info.getMacAddress();
    }
}
