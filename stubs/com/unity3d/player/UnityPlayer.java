package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's UnityPlayer: not the engine, just the two members the SDK uses.
 * The host (a test or the example) sets currentActivity; every message is printed as one line.
 */
public class UnityPlayer {
    /** The game's activity. */
    public static Activity currentActivity;

    /** Prints "UnitySendMessage gameObject method message" to standard output. */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + " " + method + " " + message);
    }
}
