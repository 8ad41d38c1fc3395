/*
 * Reads the device's ANDROID_ID from Android's secure settings through the given context's content
 * resolver.
 */
package com.solbelor.util;

import android.content.Context;
import android.provider.Settings;

public class AndroidUtil {

	/**
	 * 设备的ANDROID_ID
	 */
	public static String getAndroidUniqueID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
