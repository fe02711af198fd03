// Stand-in for Unity's UnityPlayer (the engine can't be had here): only the two members that the plug-in uses.
// Unity sets currentActivity; a message to the game is printed, so that a run shows it.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String param) {
        System.out.println("UnitySendMessage(" + gameObject + ", " + method + ", " + param + ")");
    }
}
