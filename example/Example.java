/*
 * Runs the plug-in once and prints what it returns, so the results are checked by eye; nothing is
 * asserted. Each call after the first two depends on the activity and logging they set up.
 */
import android.app.Activity;

import com.unity3d.player.UnityPlayer;
import com.valtavik.utils.HWUtils;
import com.valtavik.utils.Log;
import com.valtavik.utils.MATManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The start: does Unity's part (an activity, UnityPlayer.currentActivity) and calls the plug-in as the game would.
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void play() {
        // This must come first. UDID, for one, reads its context from UnityPlayer.currentActivity,
        // and setup() takes the activity through create, start and resume.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        Log.enable();

        // The argument order is the one LoginInfoTest reads back: token, login type, a third
        // token, then the magic value.
        HWUtils.setLastLoginInfo("token-123", "facebook", "viber-456", "magic-789");
        // Lookups search only the packages given. With just this app's own package, the login
        // stored above is what comes back.
        final String[] casinoApps = {"com.jalreren.blackjack21"};
        System.out.println("last login: " + HWUtils.getLastLoginToken(casinoApps) + " via " + HWUtils.getLastLoginType(casinoApps)
                + ", magic " + HWUtils.getLastMagic(casinoApps));
        System.out.println("language: " + HWUtils.getLanguage() + ", version code: " + HWUtils.getBundleVersionCode()
                + ", Google Play installed: " + HWUtils.isGooglePlayInstalled());
        System.out.println("total RAM: " + HWUtils.readTotalRam() + " bytes, BogoMIPS: " + HWUtils.getBogoMips());
        // The printed value is the notification id, which cancelNotification takes.
        System.out.println("notification scheduled: " + HWUtils.scheduleNotification(60, "Daily bonus", "Your chips are waiting"));

        MATManager.getInstance().init("account-1", "key-1");
        MATManager.getInstance().purchase("player-1", "chips", 4.99, "order-1");
        // This is expected to reach Unity as InvokeMemoryWarning on the HWUtils object, at most
        // once a minute according to HWUtilsTest.
        HWUtils.invokeLowMemotyWarning();
    }
}
