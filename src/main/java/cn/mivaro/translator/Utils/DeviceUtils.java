/*
 * Gives a per-device identifier. It returns ANDROID_ID when the system provides one; otherwise it
 * returns a random UUID that is created once and stored in the "data" preferences, so later calls
 * return the same value.
 */
package cn.mivaro.translator.Utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 设备的唯一标识
 */
public class DeviceUtils {

    /**
     * ANDROID_ID；取不到时用第一次生成并保存的 UUID
     */
    public static String getOnlyDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            id = TMSharepreferenceUtil.getString(context, "data", "uuid");
            if (id == null) {
                id = UUID.randomUUID().toString();
                TMSharepreferenceUtil.putString(context, "data", "uuid", id);
            }
        }
        return id;
    }
}
