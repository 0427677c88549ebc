/*
 * Offers logD and logE to the HTTP classes; both have empty bodies and discard their arguments.
 */
package cn.mivaro.translator.http;

/**
 * http request and response log
 */
class HttpLog {

    private static final String TAG = "WHttp";
    private static final String SIGN = "==>";

    public static void logD(String module, String log) {
    }

    public static void logE(String module, String log) {
    }
}
