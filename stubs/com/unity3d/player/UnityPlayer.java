// Stand-in for Unity's player (com.unity3d.player.UnityPlayer), which can't run here: it holds the
// current activity and writes each message meant for the game's scripts to android.util.Log.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	public static Activity currentActivity;

	/**
	 * Logs instead of calling scripts.
	 */
	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("UnityPlayer", gameObject + "." + method + " " + message);
	}
}
