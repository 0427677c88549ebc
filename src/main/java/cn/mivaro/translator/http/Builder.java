package cn.mivaro.translator.http;

import cn.mivaro.translator.http.params.Result;
import cn.mivaro.translator.http.params.Url;

/**
 * construct request and dispatch task
 *
 */
class Builder<T extends Result> {
    private static final String TAG = "HttpBuilder";
    private Callback<T> httpCallback;
    private Class<T> mClass;

    /**
     * construct method
     */
    public Builder(Callback<T> callback) {
        this.httpCallback = callback;
    }

    /**
     * set http request type
     *
     * @param clz http request response data class type
     */
    public void setClass(Class<T> clz) {
        mClass = clz;
    }

    /**
     * the request is get method
     *
     * @param url the url object
     */
    public void get(Url url) {
        // Both the class and the callback must be set first; otherwise the request is dropped with
        // only a log call and no callback fires.
        if (null == mClass) {
            HttpLog.logE(TAG, "mClass is null.");
            return;
        }

        if (null == httpCallback) {
            HttpLog.logE(TAG, "httpCallback is null.");
            return;
        }

        // A new Executer is made for each request because each one clears its own state after
        // delivering a single result.
        Executer<T> execute = new Executer<T>(mClass, httpCallback);
        execute.get(url);
    }

    /**
     * the request is post method
     *
     * @param url the url object
     */
    public void post(Url url) {
        if (null == mClass) {
            HttpLog.logE(TAG, "mClass is null.");
            return;
        }

        if (null == httpCallback) {
            HttpLog.logE(TAG, "httpCallback is null.");
            return;
        }

        Executer<T> execute = new Executer<T>(mClass, httpCallback);
        execute.post(url);
    }
}
