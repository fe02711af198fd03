/*
 * Checks HWUtils methods that read the package manager, system services and /proc, open URLs and
 * the store, show dialogs, and send messages to Unity, all under Robolectric. setUp builds a fresh
 * resumed activity, makes it UnityPlayer.currentActivity and keeps its package-manager shadow.
 * Each test can then register packages or intent resolutions before calling HWUtils. Tests that
 * need a different activity replace currentActivity themselves. What reaches Unity is checked by
 * capturing System.out, where this project's UnityPlayer prints each message.
 */
package com.valtavik.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HWUtilsTest {
    /**
     * This is the test app's own package name, under which packageFactsComeFromThePackageManager
     * reads this app's PackageInfo and appIsInForegroundWhenItsActivityIsOnTop builds the top
     * activity.
     */
    private static final String SELF = "com.jalreren.blackjack21";
    /**
     * Kept so that memoryWarningReachesUnityAtMostOnceAMinute can drive the activity to destroyed.
     */
    private ActivityController<Activity> controller;
    private Activity activity;
    private ShadowPackageManager packages;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        UnityPlayer.currentActivity = activity;
        packages = shadowOf(activity.getPackageManager());
    }

    /**
     * Makes a VIEW intent for exactly this url resolve to one activity, named packageName +
     * ".Main". Any other URL still resolves to none.
     */
    private void resolves(String url, String packageName) {
        final ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), info);
    }

    /**
     * Swaps System.out for an in-memory stream while calls runs, then returns everything printed.
     * The finally block restores the real stream even if calls throws, so later output is not
     * swallowed.
     */
    private String sentToUnity(Runnable calls) {
        final PrintStream out = System.out;
        final ByteArrayOutputStream seen = new ByteArrayOutputStream();
        // With autoflush on, every println is already in seen when it is read.
        System.setOut(new PrintStream(seen, true));
        try {
            calls.run();
        } finally {
            System.setOut(out);
        }
        return seen.toString();
    }

    @Test
    public void launchUrlComesFromTheIntentUntilSetOrCleared() {
        // Clears any URL set earlier, so the expected value has to come from the new activity's
        // intent.
        HWUtils.setAppLaunchUrl(null);
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("blackjack21://table/7"))).setup().get();
        assertEquals("blackjack21://table/7", HWUtils.getAppLaunchUrl());
        HWUtils.clearAppLaunchUrl();
        // After clearing, the expected value is the empty string rather than null, and the
        // intent's URL is no longer returned.
        assertEquals("", HWUtils.getAppLaunchUrl());
        HWUtils.setAppLaunchUrl("blackjack21://bonus");
        assertEquals("blackjack21://bonus", HWUtils.getAppLaunchUrl());
    }

    @Test
    public void urlOpensOnlyWhenAnAppAnswersIt() {
        resolves("https://example.com/rules", "com.browser");
        assertTrue(HWUtils.canOpenUrl("https://example.com/rules"));
        // No activity was registered for this scheme.
        assertFalse(HWUtils.canOpenUrl("viber://chat"));
    }

    @Test
    public void storeOpensInTheStoreAppElseOnTheWeb() {
        // With checkActivities on, startActivity throws for an intent that no activity resolves.
        // The test therefore only passes if openAppInStore starts a resolvable intent.
        shadowOf(activity.getApplication()).checkActivities(true);
        // At first only the web URL resolves, so the store link is expected to fall back to it.
        resolves("https://play.google.com/store/apps/details?id=com.other.casino", "com.browser");
        HWUtils.openAppInStore("com.other.casino");
        assertEquals("https://play.google.com/store/apps/details?id=com.other.casino",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // Once the market: scheme resolves too, the same call is expected to prefer it.
        resolves("market://details?id=com.other.casino", "com.android.vending");
        HWUtils.openAppInStore("com.other.casino");
        assertEquals("market://details?id=com.other.casino", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void packageFactsComeFromThePackageManager() throws Exception {
        // These are the defaults before any install below: not a system app, version code 1, no
        // other package and no Google Play.
        assertFalse(HWUtils.isSystemApp());
        assertEquals(1, HWUtils.getBundleVersionCode());
        assertFalse(HWUtils.isAppInstalled("com.other.casino"));
        assertFalse(HWUtils.isGooglePlayInstalled());

        final PackageInfo self = activity.getPackageManager().getPackageInfo(SELF, 0);
        // The updated-system-app flag alone is expected to make isSystemApp true.
        self.applicationInfo.flags |= ApplicationInfo.FLAG_UPDATED_SYSTEM_APP;
        // A fixed two-byte signature, so the digest string asserted below is the same on every
        // run.
        self.signatures = new Signature[]{new Signature(new byte[]{1, 2})};
        packages.installPackage(self);
        // Installing com.android.vending is what isGooglePlayInstalled is expected to detect.
        for (String name : new String[]{"com.other.casino", "com.android.vending"}) {
            final PackageInfo other = new PackageInfo();
            other.packageName = name;
            packages.installPackage(other);
        }

        assertTrue(HWUtils.isSystemApp());
        assertEquals("DKYj4oVfLHXIQq0wL+gg5BtNGX0=", HWUtils.getSignatureSHA());
        assertTrue(HWUtils.isAppInstalled("com.other.casino"));
        assertTrue(HWUtils.isGooglePlayInstalled());
        // The list is split on commas; containsAll allows extra packages and any order.
        final List<String> installed = Arrays.asList(HWUtils.getInstalledApps().split(","));
        assertTrue(installed.toString(), installed.containsAll(Arrays.asList(SELF, "com.other.casino", "com.android.vending")));
    }

    @Test
    public void deviceFactsComeFromTheSystem() {
        final ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 300 MiB: 300L << 20 = 300 × 1,048,576 = 314,572,800 bytes.
        memory.availMem = 300L << 20;
        memory.lowMemory = true;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);

        assertEquals(300L << 20, HWUtils.getAvailableMemory());
        assertTrue(HWUtils.isLowMemory());
        // read from this machine's /proc, not the defaults
        assertNotEquals(1024L * 1024 * 1024, HWUtils.readTotalRam());
        // With a delta of 0, any difference at all from 5000 passes.
        assertNotEquals(5000f, HWUtils.getBogoMips(), 0f);
        assertTrue(HWUtils.getMaxCpuFreq() > 0);
    }

    @Test
    public void memoryWarningReachesUnityAtMostOnceAMinute() {
        // Two warnings in a row: only the first is expected to get through, followed by an
        // ordinary message.
        final String sent = sentToUnity(new Runnable() {
            public void run() {
                HWUtils.invokeLowMemotyWarning();
                HWUtils.invokeLowMemotyWarning();
                HWUtils.UnitySendMessage("Game", "OnPush", null);
            }
        });
        // A null param is expected to arrive as an empty string. Concatenating null in
        // UnityPlayer.UnitySendMessage would print "null", so HWUtils must turn it into "" first.
        assertEquals("UnitySendMessage(HWUtils, InvokeMemoryWarning, )\nUnitySendMessage(Game, OnPush, )\n", sent);

        // Once the activity is destroyed, UnitySendMessage is expected to send nothing and return
        // false.
        controller.pause().stop().destroy();
        assertFalse(HWUtils.UnitySendMessage("Game", "OnPush", "late"));
    }

    @Test
    public void linkifyDialogShowsFollowableLinks() {
        // The message is HTML; its anchor is expected to become a URLSpan in the dialog's message
        // view.
        HWUtils.showLinkifyDialog("Rules", "Read <a href=\"https://example.com/rules\">the rules</a>", "OK", null);

        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        final TextView message = dialog.findViewById(android.R.id.message);
        // LinkMovementMethod is what lets a tap on the span follow the link.
        assertTrue(message.getMovementMethod() instanceof LinkMovementMethod);
        final URLSpan[] links = ((Spanned) message.getText()).getSpans(0, message.length(), URLSpan.class);
        assertEquals("https://example.com/rules", links[0].getURL());
    }

    @Test
    public void preferencesAndClipboardKeepWhatTheGameGives() {
        // commit() writes synchronously, so the read straight after sees 500 in the activity's
        // private preferences of the same name.
        HWUtils.getSharedPreferences("game").edit().putInt("chips", 500).commit();
        assertEquals(500, activity.getSharedPreferences("game", Context.MODE_PRIVATE).getInt("chips", 0));

        HWUtils.copyToClipboard("FRIEND-CODE-42");
        final ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("FRIEND-CODE-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void batteryLevelIsFullWhileCharging() {
        HWUtils.setBatteryStatus(0.4f, false);
        assertFalse(HWUtils.isBatteryCharging());
        assertEquals(0.4f, HWUtils.getBatteryChargeLevel(), 0f);
        // While charging, the reported level is expected to be 1 whatever level was given, here
        // 0.4.
        HWUtils.setBatteryStatus(0.4f, true);
        assertTrue(HWUtils.isBatteryCharging());
        assertEquals(1f, HWUtils.getBatteryChargeLevel(), 0f);
    }

    @Test
    public void appIsInForegroundWhenItsActivityIsOnTop() {
        final ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // The top activity's package decides: SELF with any class name counts as in the
        // foreground.
        task.topActivity = new ComponentName(SELF, "Game");
        final ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
        assertTrue(HWUtils.isAppInForeground(activity));

        // The shadow keeps the list that holds this task object, so changing the task changes what
        // the next call sees.
        task.topActivity = new ComponentName("com.other.casino", "Main");
        assertFalse(HWUtils.isAppInForeground(activity));
        // A null context is expected to give false rather than throw.
        assertFalse(HWUtils.isAppInForeground(null));
    }
}
