/*
 * Holds process-wide static state: the application context that other utilities read, a logout
 * flag, token and user fields, and a shared registry.
 */
package cn.mivaro.translator.util;

import android.content.Context;

import cn.mivaro.translator.util.interruptable.Registry;

/**
 * 全局上下文和登录状态
 */
public class MyApp {
	public static Context context;
	public static boolean isLogout;
	public static String rcsToken = "";
	public static String fxToken = "";
	public static String loginid = "";
	public static String userName = "";
	public static Registry<?, ?> registry;
	// Nuance SpeechKit 应用密钥
	public static byte[] SpeechKitApplicationKey = "YOUR_SPEECHKIT_APP_KEY".getBytes();

	public static void setAppContext(Context ctx) {
		// Keeps the application context instead of ctx itself, so an Activity passed in is not
		// held by the static field.
		context = ctx.getApplicationContext();
	}
}
