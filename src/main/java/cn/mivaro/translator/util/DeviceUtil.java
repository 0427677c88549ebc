/*
 * Returns the raw ANDROID_ID, which may be null or empty, with no fallback.
 */
package cn.mivaro.translator.util;

import android.content.Context;
import android.provider.Settings;

public class DeviceUtil {

	/**
	 * 设备标识
	 */
	public static String deviceCode(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
