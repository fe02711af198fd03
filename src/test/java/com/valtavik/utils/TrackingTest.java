/*
 * Checks install-referrer handling and the MATManager tracker by reading back, through ShadowLog,
 * the lines the tracker classes log under tag "Tune". Each test starts from a fresh activity set
 * as UnityPlayer.currentActivity. tracked() collects just those messages, in the order they were
 * logged.
 */
package com.valtavik.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    @Before
    public void setUp() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static List<String> tracked() {
        final List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tune")) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void installReferrerBroadcastIsStoredAndHandedToTheTracker() {
        // setPackage keeps the broadcast to this app. It is delivered on the main looper, so
        // idle() below runs the receivers before the asserts.
        UnityPlayer.currentActivity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage("com.jalreren.blackjack21")
                .putExtra("referrer", "utm_source=casino&utm_campaign=winter"));
        shadowOf(Looper.getMainLooper()).idle();

        // The referrer is expected back from HWUtils unchanged.
        assertEquals("utm_source=casino&utm_campaign=winter", HWUtils.getInstallUrl());
        assertTrue(tracked().contains("install referrer utm_source=casino&utm_campaign=winter"));
    }

    @Test
    public void installBroadcastWithoutReferrerIsStillTracked() {
        // Called directly, without a referrer extra, so the receiver sees null.
        new InstallTrackingReceiver().onReceive(UnityPlayer.currentActivity, new Intent("com.android.vending.INSTALL_REFERRER"));
        // the platform's logger throws on a null message, where Robolectric's takes it
        assertNotNull(ShadowLog.getLogsForTag("Install params").get(0).msg);
        // String concatenation turns the null referrer into the text "null".
        assertTrue(tracked().contains("install referrer null"));
    }

    @Test
    public void trackerMeasuresSessionsActionsAndPurchasesWithTheDeviceIds() {
        // This is the Android id that the tracker is expected to pick up.
        Settings.Secure.putString(UnityPlayer.currentActivity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        final MATManager tracker = MATManager.getInstance();
        // init comes before the session, action and purchase calls.
        tracker.init("account-7", "key-7");
        tracker.didBecomeActive();
        tracker.action("user-9", "level_up");
        tracker.purchase("user-9", "chips", 10.0, "order-42");

        final List<String> messages = tracked();
        // no Play Services here: the Android id stands in for the advertising id
        assertTrue(messages.toString(), messages.contains("android id a1b2c3d4"));
        assertTrue(messages.contains("measure session"));
        // For a plain action, revenue stays at the 0.0 default, and currency, ref and items stay
        // null, as TuneEvent prints them.
        assertTrue(messages.contains("measure event level_up revenue 0.0 null ref null items null for user user-9"));
        // From a 10.0 price the expected revenue is 7.0 USD, on the event and on its single item
        // of quantity 1. MATManager is therefore expected to book 7.0 / 10.0 = 70% of the price.
        assertTrue(messages.contains("measure event purchase revenue 7.0 USD ref order-42 items [1 x chips at 10.0 revenue 7.0] for user user-9"));
    }
}
