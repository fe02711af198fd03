/*
 * Checks the plug-in's Log class through Robolectric's ShadowLog, which keeps each
 * android.util.Log call so it can be read back by tag.
 */
package com.valtavik.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LogTest {

    @Test
    public void logIsSilentUntilEnabled() {
        Log.d("before");
        // Before enable(), nothing is expected under tag "Unity".
        assertTrue(ShadowLog.getLogsForTag("Unity").isEmpty());
        Log.enable();
        Log.w("after");
        // Messages are expected under tag "Unity" with a "[Native] " prefix.
        assertEquals("[Native] after", ShadowLog.getLogsForTag("Unity").get(0).msg);
    }

    @Test
    public void systemLogIsCopiedToTheFile() throws Exception {
        final File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "logcat.log");
        Log.startSystemLogging(file.getPath());
        // Waits at most 100 × 50 ms = 5 s for the file to get content, stopping as soon as it is
        // not empty, because the copying is expected to run in the background.
        for (int i = 0; i < 100 && file.length() == 0; i++) {
            Thread.sleep(50);
        }
        assertTrue(new String(Files.readAllBytes(file.toPath())).contains("logcat started with: -v time"));
    }
}
