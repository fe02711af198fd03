/*
 * Checks that HWUtils stores the last login in this app's preferences and reads it back through
 * the content provider of each listed package, keeping the newest. Each test gets a fresh activity
 * as UnityPlayer.currentActivity. newestLoginAmongTheAppsWins adds a second provider for another
 * package, whose preference names carry a prefix so the two apps' stores stay apart.
 */
package com.valtavik.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class LoginInfoTest {
    /**
     * Lookups are given just this app's own package.
     */
    private static final String[] THIS_APP = {"com.jalreren.blackjack21"};

    @Before
    public void setUp() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void storedLoginIsReadBackThroughTheAppsProvider() {
        HWUtils.setLastLoginInfo("tok-1", "facebook", "vt-1", "m-1");

        assertEquals("tok-1", HWUtils.getLastLoginToken(THIS_APP));
        assertEquals("facebook", HWUtils.getLastLoginType(THIS_APP));
        assertEquals("vt-1", HWUtils.getLastViberToken(THIS_APP));
        assertEquals("m-1", HWUtils.getLastMagic(THIS_APP));
    }

    @Test
    public void newestLoginAmongTheAppsWins() throws Exception {
        // another casino app: its own package, its own preferences, the same provider class
        final Context other = new ContextWrapper(UnityPlayer.currentActivity.getApplicationContext()) {
            @Override
            public String getPackageName() {
                return "com.other.casino";
            }

            @Override
            public SharedPreferences getSharedPreferences(String name, int mode) {
                return super.getSharedPreferences("other." + name, mode);
            }
        };
        final LoginTokenProvider provider = new LoginTokenProvider();
        // attachInfo binds the provider to the wrapped context. getContext().getPackageName() then
        // gives "com.other.casino", and isUri compares against that package's URI.
        provider.attachInfo(other, null);
        // Makes content-resolver queries for the authority com.other.casino reach this provider.
        ShadowContentResolver.registerProviderInternal("com.other.casino", provider);
        final String[] both = {"com.jalreren.blackjack21", "com.other.casino"};

        HWUtils.setLastLoginInfo("tok-1", "facebook", "not-a-number", "m-1");
        // The short sleeps make each later write strictly newer than the one before it.
        Thread.sleep(5);
        // Writes the other app's login straight into its prefixed preferences, as if that app had
        // logged in.
        CasinoContentProvider.fillInfo(other, "tok-2", "google", "vt-2", "m-2");
        // tok-2 is newer than tok-1, so the other app's entry is expected to win.
        assertEquals("tok-2", HWUtils.getLastLoginToken(both));

        Thread.sleep(5);
        HWUtils.setLastLoginInfo("tok-3", "viber", "vt-3", "m-3");
        // This app's write is now the newest again, so its magic value is expected.
        assertEquals("m-3", HWUtils.getLastMagic(both));
    }

    @Test
    public void noLoginAndUnknownAppGiveNull() {
        // With nothing stored yet, the result is null.
        assertNull(HWUtils.getLastLoginToken(THIS_APP));
        HWUtils.setLastLoginInfo("tok-1", "facebook", "vt-1", "m-1");
        // A package with no registered provider gives null, even though this app holds a login.
        assertNull(HWUtils.getLastLoginType(new String[]{"com.not.installed"}));
    }
}
