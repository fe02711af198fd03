// Stand-in for the mobile-app-tracking SDK (an ad-attribution service, not served under this package): only the
// members that MATManager calls. It keeps the user it is given and logs (tag "Tune") what it would measure; it sends nothing.
package com.pelrarel;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class Tune {
    static final String TAG = "Tune";
    private static Tune instance;
    private String userId;

    public static Tune init(Context context, String advertiserId, String conversionKey) {
        instance = new Tune();
        Log.i(TAG, "init for advertiser " + advertiserId + " in " + context.getPackageName());
        return instance;
    }

    public static Tune getInstance() {
        return instance;
    }

    public void setGoogleAdvertisingId(String adId, boolean isLATEnabled) {
        Log.i(TAG, "google advertising id " + adId + ", limit ad tracking " + isLATEnabled);
    }

    public void setAndroidId(String androidId) {
        Log.i(TAG, "android id " + androidId);
    }

    public void setDeviceId(String deviceId) {
        Log.i(TAG, "device id " + deviceId);
    }

    public void setMacAddress(String macAddress) {
        Log.i(TAG, "mac address " + macAddress);
    }

    public void setReferralSources(Activity activity) {
        Log.i(TAG, "referral source " + activity.getCallingPackage());
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void measureSession() {
        Log.i(TAG, "measure session");
    }

    public void measureEvent(String eventName) {
        measureEvent(new TuneEvent(eventName));
    }

    public void measureEvent(TuneEvent event) {
        Log.i(TAG, "measure event " + event + " for user " + userId);
    }
}
