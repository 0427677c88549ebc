/*
 * Reads the app's version name from the package manager.
 */
package cn.mivaro.translator.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppPlatCodeUtil {

	/**
	 * 应用的版本名
	 */
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package name yields an empty string instead of an exception.
			return "";
		}
	}
}
