/*
 * Static helpers that a Unity game calls from its Java side; almost all of them reach Android
 * through UnityPlayer.currentActivity, so they need a live activity. One group saves login data
 * through CasinoContentProvider and reads it back from the providers of a list of packages,
 * picking the newest record by its date column. Others handle launch and install URLs, package and
 * signature checks, memory and CPU figures read from /proc and /sys, battery state pushed in by
 * setBatteryStatus, clipboard and dialogs on the UI thread, alarm-based notifications, an email
 * chooser, and UnitySendMessage for calling back into Unity. Static fields hold the launch URL,
 * the battery values and the time of the last memory warning.
 */
package com.valtavik.utils;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@SuppressWarnings({"WeakerAccess", "SameParameterValue", "deprecation"})
public class HWUtils {
    // Points at the provider path under a fixed authority; the readers below build a URI for each
    // package with getUri instead.
    public static final Uri URI = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority("com.valtavik.provider").appendPath("logintokenviber").build();

    /**
     * Method to set last values to Provider of the app
     * @param loginToken
     * @param loginType
     */
    public static void setLastLoginInfo(String loginToken,String loginType, String viberToken, String magic) {
        // Writes into this app's private preferences, which its own provider then serves to other
        // packages.
        CasinoContentProvider.fillInfo(UnityPlayer.currentActivity, loginToken, loginType, viberToken, magic);
    }

    /**
     * Method to get last Login token
     */
    public static String getLastLoginToken(String[] bundles) {
        // Each getter runs a full query over all bundles, so reading every field costs one
        // provider pass per field.
        Cursor c = getCursorToLastAppProvider(bundles);
        if (!checkCursor(c)) {
            return null;
        }
        c.moveToFirst();
        // Column 0 holds the token in the provider's column order.
        final String s = getCursorString(c, 0);
        c.close();
        return s;
    }

    /**
     * Method to get last Login type
     */
    public static String getLastLoginType(String[] bundles) {
        Cursor c = getCursorToLastAppProvider(bundles);
        if (!checkCursor(c)) {
            return null;
        }
        c.moveToFirst();
        // Column 1 holds the login type.
        final String s = getCursorString(c, 1);
        c.close();
        return s;
    }

    /**
     * Method to get last Login Viber token
     */
    public static String getLastViberToken(String[] bundles) {
        Cursor c = getCursorToLastAppProvider(bundles);
        if (!checkCursor(c)) {
            return null;
        }
        c.moveToFirst();
        // Column 2 holds viberToken.
        final String s = getCursorString(c, 2);
        c.close();
        return s;
    }

    public static String getLastMagic(String[] bundles) {
        Cursor c = getCursorToLastAppProvider(bundles);
        if (!checkCursor(c)) {
            return null;
        }
        c.moveToFirst();
        // Index 4 holds magic; index 3, the date, is used only to rank providers.
        final String s = getCursorString(c, 4);
        c.close();
        return s;
    }

    private static String getCursorString(Cursor c, int i) {
        String s = null;
        try {
            // Any failure, such as a cursor with too few columns, is logged and yields null
            // instead of throwing.
            s = c.getString(i);
        } catch (Exception e) {
            Log.e("Error getting another app info: " + e.getMessage());
        }
        return s;
    }

    /**
     * Validate cursor if exist and valid
     */
    private static boolean checkCursor(final Cursor c) {
        // Null and empty cursors are treated alike, so the getters return null in both cases.
        if (c != null) {
            if (c.getCount() >= 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Method to get another app Cursor
     */
    private static Cursor getCursorToLastAppProvider(String[] bundles){
        Cursor result = null;
        // Queries each package's provider in turn and keeps one open cursor. For example, with
        // three packages whose dates are 100, 300 and 200, the second package wins and the other
        // two cursors are closed.
        for(String bundle : bundles){
            try {
                Cursor c = UnityPlayer.currentActivity.getContentResolver().query(getUri(bundle), null, null, null, null);
                // Empty or missing providers are skipped; moveToFirst positions each kept cursor
                // so that getLong(3) can compare dates.
                if(c != null && c.getCount() > 0) {
                    c.moveToFirst();
                    if(result == null){
                        result = c;
                    } else if (c.getColumnNames().length <= 2) {

                    } else if (result.getColumnNames().length < 3) {
                        result.close();
                        result = c;
                    } else if (c.getLong(3) > result.getLong(3)) {
                        result.close();
                        result = c;
                    }
                }
                // Closes the current cursor unless it became the result; a replaced result was
                // already closed above.
                if (c != null && c != result) {
                    c.close();
                }
            } catch (Exception e) {
                // An exception, such as an unknown authority, is logged and the loop moves on to
                // the next package.
                Log.w("Failed to find provider for " + bundle);
                Log.e(e.getMessage() + "\n" + e.getStackTrace());
            }
        }
        return result;
    }

    static Uri getUri(String bundle) {
        // The package name is used as the provider authority, so another app is only reached if it
        // registers its provider under its own package name.
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(bundle).appendPath("logintokenviber").build();
    }


    public static boolean canOpenUrl(String url) {
        final PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
        final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // True when at least one activity can handle the URL with the default category.
        List<ResolveInfo> list = pm.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size()>0;
    }

    static private String appLaunchUrl = null;

    /**
     * Retrieve last app launch url from intent data attribute
     *
     * @return url or empty string
     */
    public static String getAppLaunchUrl() {
        // The URL is read once and cached, so later intents do not change it unless
        // setAppLaunchUrl or clearAppLaunchUrl is called. An empty string, not null, marks "no
        // URL", so the intent is not read again.
        if (appLaunchUrl == null) {
            if (UnityPlayer.currentActivity != null &&
                UnityPlayer.currentActivity.getIntent() != null &&
                UnityPlayer.currentActivity.getIntent().getDataString() != null)
                appLaunchUrl = UnityPlayer.currentActivity.getIntent().getDataString();
            else
                appLaunchUrl = "";
        }
        return appLaunchUrl;
    }

    public static void clearAppLaunchUrl() {
        // Empty rather than null, so getAppLaunchUrl does not reread the original intent.
        appLaunchUrl = "";
    }

    public static void setAppLaunchUrl(String url) {
        // Passing null here makes the next getAppLaunchUrl read the activity's intent again.
        appLaunchUrl = url;
    }

    /**
     * Retrieve install url set in InstallTrackingReceiver
     *
     * @return url or null
     */
    public static String getInstallUrl() {
        // Reads the same file and key that InstallTrackingReceiver writes; returns null until a
        // referrer broadcast has been received.
        final SharedPreferences shared = UnityPlayer.currentActivity.getSharedPreferences(InstallTrackingReceiver.INFO_NAME, Context.MODE_PRIVATE);
        return shared.getString("url", null);
    }

    public static  boolean isSystemApp() {
        boolean isSystemPackage = false;
        final PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
        try {
            final ApplicationInfo ai = pm.getApplicationInfo(UnityPlayer.currentActivity.getPackageName(), 0);
            // Counts both preinstalled apps and updated preinstalled apps as system apps.
            isSystemPackage = (ai.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return isSystemPackage;
    }

    public static int getBundleVersionCode() {
        // -1 is returned when the package info cannot be read.
        int code = -1;
        try {
            final Context context = UnityPlayer.currentActivity.getApplicationContext();
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            code = pInfo.versionCode;
        } catch(Exception e) { }
        return code;
    }


    public static boolean isAppInstalled(String bundleID ) {
        try {
            // Flag 0 only checks that the package exists; NameNotFoundException means it is not
            // installed.
            UnityPlayer.currentActivity.getApplicationContext().getPackageManager().getPackageInfo(bundleID, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getSignatureSHA(){
        final Context context = UnityPlayer.currentActivity.getApplicationContext();
        if (context != null) {
            final PackageManager manager = context.getPackageManager();
            final PackageInfo info;
            try {
                info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            } catch (PackageManager.NameNotFoundException e) {
                android.util.Log.i("Unity", "VIBER printSignaturesSHA EXCEPTION: " + e.toString());
                e.printStackTrace();
                return "";
            }

            // Only the first signature is hashed, because the loop returns on its first pass; an
            // empty signature array gives an empty string.
            for (int i = 0; i < info.signatures.length; i++) {
                final Signature signature = info.signatures[i];
                final MessageDigest digest;
                try {
                    // "SHA" selects SHA-1, which gives a 20-byte digest encoded as 28 Base64
                    // characters without line breaks.
                    digest = MessageDigest.getInstance("SHA");
                } catch (NoSuchAlgorithmException e) {
                    android.util.Log.i("Unity", "VIBER printSignaturesSHA EXCEPTION: " + e.toString());
                    e.printStackTrace();
                    return "";
                }

                digest.update(signature.toByteArray());
                return Base64.encodeToString(digest.digest(), Base64.NO_WRAP);
            }
        }
        return "";
    }

    public static void openAppInStore(String bundleID){
        try {
            // Tries the market scheme first and falls back to the store's web page when no
            // activity handles it.
            UnityPlayer.currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + bundleID)));
        } catch (ActivityNotFoundException anfe) {
            UnityPlayer.currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + bundleID)));
        }
    }

    public static boolean isGooglePlayInstalled() {
        return isAppInstalled("com.android.vending");
    }


    public static synchronized long readTotalRam() {
        // 1 GiB is returned if the file cannot be read.
        long tm = 1024L * 1024 * 1024;
        try {
            final RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
            // The first line is taken as "MemTotal: N kB". For "MemTotal:  3870000 kB" this takes
            // 3870000 and multiplies it by 1024 to get bytes.
            tm = Long.parseLong(reader.readLine().split(":")[1].trim().split("\\s+")[0].trim()) * 1024;
            reader.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return tm;
    }


    public static long getAvailableMemory() {
        final ActivityManager activityManager = (ActivityManager) UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
        final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // Bytes the system reports as available, not the total.
        return memoryInfo.availMem;
    }

    public static boolean isLowMemory() {
        final ActivityManager activityManager = (ActivityManager) UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
        final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.lowMemory;
    }

    // shows android alert with fun text view linkify html in dialog
    public static void showLinkifyDialog(final String title, final String message, final String buttonText, final DialogInterface.OnClickListener onClickListener) {
        // Dialogs must be built on the UI thread, so the work is posted there; the method returns
        // before the dialog shows.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AlertDialog dialog = new AlertDialog.Builder(UnityPlayer.currentActivity)
                        .setTitle(title)
                        .setPositiveButton(buttonText, onClickListener)
                        .setMessage(Html.fromHtml(message))
                        .show();
                // The message view is looked up after show(), since it exists only once the dialog
                // is displayed. The movement method makes the links in the HTML clickable.
                TextView msgtxt = dialog.findViewById(android.R.id.message);
                msgtxt.setMovementMethod(LinkMovementMethod.getInstance());
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //    CPU INFO
    //
    ///////////////////////////////////////////////////////////////////////////////////////////////////////

    private static long lastMemoryWarning = 0;

    public static void invokeLowMemotyWarning() {
        final long time = System.currentTimeMillis();
        // Sends at most one Unity message per 60 000 ms, and the first call always fires because
        // the field starts at 0. For example, with calls at 0 s, 30 s and 70 s, only the first and
        // third are sent.
        if (time - lastMemoryWarning > 60 * 1000) {
            UnitySendMessage("HWUtils", "InvokeMemoryWarning", "");
            lastMemoryWarning = time;
        }
    }

    public static float getBogoMips() {
        // 5000 is returned when the file is unreadable or has no bogomips line.
        float bm = 5000;
        try {
            final RandomAccessFile reader = new RandomAccessFile("/proc/cpuinfo", "r");

            String line;
            while ((line = reader.readLine()) != null) {
                // The match ignores case, and only the first matching line is used.
                if (line.toLowerCase().startsWith("bogomips")) {
                    line = line.split(":")[1];
                    bm = Float.parseFloat(line.trim());
                    break;
                }
            }
            reader.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return bm;
    }

    public static long getMaxCpuFreq() {
        // 1500000 is returned if the file cannot be read; only cpu0's value is read.
        long freq = 1500000L;
        try {
            final RandomAccessFile reader = new RandomAccessFile("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq", "r");
            freq = Long.parseLong(reader.readLine());
            reader.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return freq;
    }

    public static SharedPreferences getSharedPreferences(String name) {
        // Uses the application context, so any code in this app that opens the same name gets the
        // same file.
        return UnityPlayer.currentActivity.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //    BATTERY
    //
    ///////////////////////////////////////////////////////////////////////////////////////////////////////

    private static boolean  charging              = false;
    // Holds the last level passed to setBatteryStatus; it is 1.0 until the first update.
    private static float    battery               = 1.0f;

    public static boolean isBatteryCharging () {
        return charging;
    }

    // Values are only stored here and never read from the system, so the getters reflect the last
    // call.
    public static void setBatteryStatus(float battery, boolean charging) {
        HWUtils.battery = battery;
        HWUtils.charging = charging;
    }

    public static float getBatteryChargeLevel() {
        // Reports full charge, 1.0, while charging, whatever level is stored.
        return charging ? 1f : battery;
    }

    public static String getLanguage() {
        final String DEFAULT_LANGUAGE = "en";
        // Looks up a string resource by name at run time; 0 means the app defines no such
        // resource.
        final int language_id = UnityPlayer.currentActivity.getResources().getIdentifier("language_id", "string",UnityPlayer.currentActivity.getPackageName());
        if (language_id <= 0) {
            return DEFAULT_LANGUAGE; // if no string in translations - set default value
        }
        try {
            // otherwise set value from translations
            return UnityPlayer.currentActivity.getResources().getString(language_id);
        } catch (Exception e) {
            return DEFAULT_LANGUAGE;
        }
    }

    public static void copyToClipboard(final String text) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                ClipboardManager clipboard = (ClipboardManager) UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip has no label, only the text.
                ClipData clip = ClipData.newPlainText(null, text);
                clipboard.setPrimaryClip(clip);
            }
        });
    }

    static public int scheduleNotification(long timeoutInSeconds, String title, String text) {
        return scheduleNotification(timeoutInSeconds, title, text, null);
    }

    static public int scheduleNotification(long timeoutInSeconds, String title, String text, String iconName) {
        // One random int serves as both the notification id and the PendingIntent request code, so
        // the same id can later find and cancel this alarm; two schedules collide only if they
        // draw the same number.
        final int notificationId = new Random().nextInt();
        Intent intent = new Intent(UnityPlayer.currentActivity, AlarmNotificatonReceiver.class);
        intent.putExtra("title", title);
        intent.putExtra("text", text);
        if (iconName != null) {
            intent.putExtra("icon", iconName);
        }
        intent.putExtra("notificationId", notificationId);

        // If a pending intent with this request code already exists, FLAG_UPDATE_CURRENT replaces
        // its extras.
        PendingIntent pending = PendingIntent.getBroadcast(UnityPlayer.currentActivity, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
        // RTC alarms use wall-clock time and do not wake the device; a timeout of 90 fires 90 000
        // ms from now.
        alarm.set(AlarmManager.RTC, System.currentTimeMillis() + timeoutInSeconds * 1000, pending);

        return notificationId;
    }

    static public void cancelNotification(int id) {
        try {
            // Rebuilds an intent with the same component and request code so the system matches
            // the scheduled PendingIntent; extras play no part in that match.
            Intent intent = new Intent(UnityPlayer.currentActivity, AlarmNotificatonReceiver.class);
            PendingIntent pending = PendingIntent.getBroadcast(UnityPlayer.currentActivity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarm = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
            alarm.cancel(pending);
        } catch (Exception e) {
            Log.e("Error cancelling notification: " + e);
        }

        try {
            // Also cancels any notification already shown with this id.
            NotificationManager nm = (NotificationManager) UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(id);
        } catch (Exception e) {
            Log.e("Error cancelling existing notification: " + e);
        }
    }

    static public void cancelAllNotifications() {
        try {
            NotificationManager nm = (NotificationManager) UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
            // Only shown notifications are removed; scheduled alarms stay pending.
            nm.cancelAll();
        } catch (Exception e) {
            Log.e("Error cancelling all notifications");
        }
    }

    static public boolean isAppInForeground(final Context context){
        if(context == null) return false;
        try{
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Compares the top task's package with this app's package; any exception, such as an
            // empty task list, gives false.
            String runningActivity = am.getRunningTasks(1).get(0).topActivity.getPackageName();
            String applicationPackage = context.getPackageName();
            return applicationPackage.equals(runningActivity);

        } catch (Exception e) {
            Log.e("isAppInForeground exception: " + e);
            return false;
        }
    }

    static public String getInstalledApps() {
        final Context context = UnityPlayer.currentActivity.getApplicationContext();
        if (context == null) {
            return "";
        }
        // Builds a comma-separated list of package names and removes the trailing comma, for
        // example "a.b,c.d".
        final List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        final StringBuilder apps = new StringBuilder();
        for (ApplicationInfo p : packages) {
            apps.append(p.packageName).append(',');
        }
        apps.deleteCharAt(apps.length()-1);
        return apps.toString();
    }

    // opens native email client to send user message to support
    public static void showEmailComposer(String email, String subject, String message, String binaryFileName) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE)
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, message);
        // The recipient is added only when it is non-empty.
        if (email != null && !"".equals(email)) {
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {email});
        }

        // The attachment is exposed through a FileProvider whose authority is this package name
        // plus ".ImageCacheProvider", so the file must lie in a path that provider allows.
        if (binaryFileName != null && !"".equals(binaryFileName)) {
            ArrayList<Uri> uris = new ArrayList<>();

            // file to attach
            Uri uri = FileProvider.getUriForFile(UnityPlayer.currentActivity, UnityPlayer.currentActivity.getPackageName() + ".ImageCacheProvider", new File(binaryFileName));
            uris.add(uri);

            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }

        // 10014 is the request code that the activity's onActivityResult receives.
        UnityPlayer.currentActivity.startActivityForResult(Intent.createChooser(emailIntent, "Send email..."), 10014);
    }

    // util to call unity
    public static boolean UnitySendMessage(String go, String method, String param) {
        // Skips sending when there is no activity or it is already destroyed; isDestroyed exists
        // only from API 17, so older versions skip that check.
        if (UnityPlayer.currentActivity != null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !UnityPlayer.currentActivity.isDestroyed()))
        {
            try
            {
                Log.i("UnitySendMessage to " + go + " on " + method + " with " + param);
                // Null parameters are sent as empty strings. Returns true once the call is made,
                // and false when it is skipped or throws.
                UnityPlayer.UnitySendMessage(go, method, param == null ? "" : param);
                return true;
            }
            catch(Exception e)
            {
                Log.e("Error in send message: " + e);
            }
        }
        return false;
    }
}
