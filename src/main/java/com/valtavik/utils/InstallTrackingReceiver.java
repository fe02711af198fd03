/*
 * Handles install referrer broadcasts: it saves the "referrer" extra into the preferences that
 * HWUtils.getInstallUrl reads, then passes the same intent to two tracking receivers in turn.
 */
package com.valtavik.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.appsflyer.SingleInstallBroadcastReceiver;

public final class InstallTrackingReceiver extends BroadcastReceiver
{
    /**
     * HWUtils.getInstallUrl opens the file by this name, so both sides must keep using the same
     * value.
     */
    static public String INFO_NAME = "casino.utminfo";
    final static String CAMPAIGN_KEY = "referrer";

    @Override
    public void onReceive(Context ctx, Intent intent)
    {
        final String url = intent.getStringExtra(CAMPAIGN_KEY);
        android.util.Log.d("Install params", String.valueOf(url));

        final SharedPreferences shared = ctx.getSharedPreferences(INFO_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor edit = shared.edit();
        // A missing extra stores null, which removes the key, so getInstallUrl then returns null.
        edit.putString("url", url);
        edit.apply();

        // let SingleInstallBroadcastReceiver process this
        SingleInstallBroadcastReceiver appsflyer = new SingleInstallBroadcastReceiver();
        // Forwarded only after saving, so the URL is stored even if a later receiver throws.
        appsflyer.onReceive(ctx, intent);

        // call mobile app tracking
        MATManager tracker = MATManager.getInstance();
        tracker.receiveInstall(ctx, intent);
    }

}
