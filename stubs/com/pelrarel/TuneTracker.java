// Stand-in for the tracking SDK's install receiver (see Tune): logs the install referrer it is handed; sends nothing.
package com.pelrarel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class TuneTracker extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(Tune.TAG, "install referrer " + intent.getStringExtra("referrer"));
    }
}
