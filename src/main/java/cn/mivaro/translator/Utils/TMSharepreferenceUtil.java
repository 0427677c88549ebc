/*
 * Reads and writes strings in a named SharedPreferences file that is private to the app.
 */
package cn.mivaro.translator.Utils;

import android.content.Context;

/**
 * 按文件名读写 SharedPreferences
 */
public class TMSharepreferenceUtil {

    public static String getString(Context context, String fileName, String key) {
        // An absent key gives null, which DeviceUtils uses to tell that no UUID has been saved.
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void putString(Context context, String fileName, String key, String value) {
        // commit writes synchronously before returning, so a read right after sees the value.
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static void removeKey(Context context, String fileName, String key) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().remove(key).commit();
    }
}
