/*
 * Logs verbose messages under the "Unity" tag, gated by one static switch.
 */
package com.solbelor.unityandroid;

import android.util.Log;

public class LogUtil {
	private static boolean logFlag = false;

	public static void LogCat(String msg) {
		if (logFlag) {
			Log.v("Unity", msg);
		}
	}
}
