/*
 * Wraps android.util.Log under one tag with a "[Native]" prefix and drops every message until
 * enable() is called. startSystemLogging runs logcat on a background thread and copies its output
 * into a file.
 */
package com.valtavik.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class Log {
    private static final String TAG       = "Unity";

    /**
     * Once enabled, logging stays on for the life of the process.
     */
    private static boolean enabled = false;


    /**
     * Enable logging
     */
    public static void enable() {
        enabled = true;
    }

    /**
     * Run a seperate thread redirecting the system log to file
     * @param filename the name of the log file, example: logcat.log
     */

    static public void startSystemLogging(final String filename) {
        Thread threadlogcat = new Thread(new Runnable()
        {
            public void run ()
            {
                String[] cmd = new String[]{ "logcat", "-v", "time"};
                try
                {
                    // Starts logcat with timestamps; its output is read until the process ends or
                    // reading fails.
                    Process p = Runtime.getRuntime().exec(cmd);

                    byte[] bytes = new byte[4096];
                    InputStream lc = p.getInputStream();

                    FileOutputStream out = null;
                    try
                    {
                        // The file is overwritten, not appended to, on each start.
                        out = new FileOutputStream(new File(filename));
                        int readBytes;
                        // read blocks until logcat produces output, so this loop keeps running as
                        // long as logcat does.
                        while ((readBytes = lc.read(bytes)) >= 0)
                            out.write(bytes, 0, readBytes);
                    }
                    catch (Exception ex)
                    {
                        Log.e("Exception while writing log: " + ex);
                    }
                    finally
                    {
                        if (out != null)
                        {
                            try
                            {
                                out.close();
                            } catch (IOException ex)
                            {
                                ex.printStackTrace();
                            }
                        }
                        // Kills logcat once copying stops, whether it ended normally or with an
                        // error.
                        p.destroy();
                    }
                }
                catch (IOException ex)
                {
                    Log.e("Exception while opening log: " + ex);
                    ex.printStackTrace();
                }
            }
        });

        threadlogcat.start();
        // The thread starts even when logging is disabled; only this message depends on enable().
        d("Start system log to " + filename);
    }

    public static void e(String msg)
    {
        if(enabled) {
            // Each level method checks the flag first, so disabled logging costs only a branch,
            // though the caller still builds the message string.
            android.util.Log.e(TAG, "[Native] " + msg);
        }
    }

    public static void d(String msg)
    {
        if(enabled) {
            android.util.Log.d(TAG, "[Native] " + msg);
        }
    }

    public static void i(String msg)
    {
        if(enabled) {
            android.util.Log.i(TAG, "[Native] " + msg);
        }
    }

    public static void w(String msg)
    {
        if(enabled) {
            android.util.Log.w(TAG, "[Native] " + msg);
        }
    }

    public static void v(String msg)
    {
        if(enabled) {
            android.util.Log.v(TAG, "[Native] " + msg);
        }
    }
}
