/*
 * Checks three HWUtils areas under Robolectric. The first is local notifications scheduled through
 * AlarmManager and posted by AlarmNotificatonReceiver. The second is the email composer's chooser
 * intent with its FileProvider attachment. The third is the language code reported for the
 * resource locale. setUp makes a fresh activity UnityPlayer.currentActivity before each test.
 */
package com.valtavik.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class NotificationEmailLanguageTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
    }

    @Test
    public void scheduledNotificationIsPostedWhenTheAlarmFiresAndCancelled() {
        final ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        final ShadowNotificationManager notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));

        // The icon name matches no drawable, so the receiver falls back to the application icon,
        // which the assertion below checks.
        final int id = HWUtils.scheduleNotification(3600, "Daily bonus", "Your chips are waiting", "no_such_icon");
        // Fires the alarm that scheduling set. Delivery runs on the main looper, so idle() makes
        // the receiver post before the checks.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();

        // The receiver posts under the id that scheduleNotification returned, so that id finds it.
        final Notification posted = notifications.getNotification(id);
        assertEquals("Daily bonus", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your chips are waiting", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(activity.getApplicationInfo().icon, posted.getSmallIcon().getResId());

        // Cancelling is expected to remove both the posted notification and the pending alarm.
        HWUtils.cancelNotification(id);
        assertNull(notifications.getNotification(id));
        assertNull(alarms.peekNextScheduledAlarm());

        // A second schedule after the cancel. Only it is expected to be posted, hence the size of
        // 1.
        final int other = HWUtils.scheduleNotification(1, "Tournament", "Starts now");
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, notifications.size());
        // This is expected to clear the notification without being given its id.
        HWUtils.cancelAllNotifications();
        assertNull(notifications.getNotification(other));
    }

    @Test
    public void emailComposerSharesTheAttachmentThroughTheFileProvider() throws Exception {
        // The expected URI is the authority <package>.ImageCacheProvider plus cache/game.log, so
        // the file has to be under getCacheDir().
        final File log = new File(activity.getCacheDir(), "game.log");
        assertTrue(log.createNewFile());

        HWUtils.showEmailComposer("support@example.com", "Help", "My chips are gone", log.getPath());
        // The started activity is a chooser, and the email intent itself travels as its
        // EXTRA_INTENT.
        Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // SEND_MULTIPLE is used even for a single attachment.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, email.getAction());
        assertEquals("Help", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("My chips are gone", email.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("support@example.com", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        final ArrayList<Uri> attached = email.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.jalreren.blackjack21.ImageCacheProvider/cache/game.log", attached.get(0).toString());

        // An empty address and an empty path are expected to leave out EXTRA_EMAIL and
        // EXTRA_STREAM altogether, rather than add empty values.
        HWUtils.showEmailComposer("", "Help", "text only", "");
        email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertFalse(email.hasExtra(Intent.EXTRA_STREAM));
        assertFalse(email.hasExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void languageIsEnglishByDefault() {
        // Robolectric's default locale is English, so "en" is expected.
        assertEquals("en", HWUtils.getLanguage());
    }

    @Test
    @Config(qualifiers = "ru")
    public void languageFollowsTheTranslation() {
        assertEquals("ru", HWUtils.getLanguage());
    }
}
