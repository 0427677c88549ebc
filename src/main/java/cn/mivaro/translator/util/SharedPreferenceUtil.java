/*
 * Reads and writes boolean and string values in one private preferences file named translator,
 * looked up through MyApp.context on every call.
 */
package cn.mivaro.translator.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtil {
	private static final String NAME = "translator";

	private static SharedPreferences sp() {
		// MyApp.setAppContext must run first; until then MyApp.context is null and this call
		// throws.
		return MyApp.context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return sp().getBoolean(key, defValue);
	}

	public static void saveBoolean(String key, boolean value) {
		// commit writes synchronously, so the calling thread waits until the value is stored.
		sp().edit().putBoolean(key, value).commit();
	}

	public static String getString(String key, String defValue) {
		return sp().getString(key, defValue);
	}

	public static void saveString(String key, String value) {
		sp().edit().putString(key, value).commit();
	}
}
