package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for the Unity engine, which is not rebuilt here: each message to the
 * game's scripts is written to the Android log (tag UnitySendMessage), so that a
 * run shows what the game would receive.
 */
public class UnityPlayer {

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("UnitySendMessage", gameObject + "." + method + "(" + message + ")");
	}
}
