/*
 * Sends one GET or POST through AsyncHttpClient, parses the reply body as JSON into mClass with
 * fastjson, and routes the outcome to the Callback on the main thread. The response handler
 * chooses success, failure or error, then sends ExecuteHandler a Message whose what code is 0 for
 * error, 1 for failure or 2 for success. The handler calls the matching callback method, then
 * onComplete, then clear, so an Executer serves a single request and a fresh one is needed per
 * call.
 */
package cn.mivaro.translator.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.mivaro.translator.http.params.Result;
import cn.mivaro.translator.http.params.Url;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * execute request
 */
class Executer<T extends Result> {

    private static final String TAG = "Executer";

    private Callback<T> httpCallback;

    private ExecuteHandler executeHandler;

    private Class<T> mClass;

    /**
     * Shared by get and post; turns the finished transfer into a typed result or an error signal.
     */
    private AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            HttpLog.logD("Response", " length:" + responseBody.length);

            T result = parseResponse(responseBody);

            // A body that fails to parse yields null; the callback then gets a blank instance from
            // the no-arg constructor, and if that construction throws, no callback or onComplete
            // fires at all.
            if (null == result) {
                try {
                    failure(mClass.newInstance());
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                return;
            }

            // validate on the parsed object, not the HTTP status, decides between onSuccess and
            // onFailure.
            boolean isSuccess = result.validate();

            if (isSuccess) {
                success(result);
            } else {
                failure(result);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // Transport or status failures reach the callback as onError, carrying no result
            // object.
            error();
        }
    };

    public Executer(Class<T> clz, Callback<T> callback) {
        this.mClass = clz;
        this.httpCallback = callback;
        // Bound to the main looper, so every callback runs on the UI thread whichever thread the
        // HTTP library replies on.
        executeHandler = new ExecuteHandler(Looper.getMainLooper());
    }

    public void get(Url url) {
        if (null == url) {
            HttpLog.logE(TAG, "url is null.");
            return;
        }

        // The logged query omits photo data, while the request itself still sends the full params
        // object.
        HttpLog.logD("Request", url.getApi() + "?" + url.getParams().getParamsStringWithoutPhoto());

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url.getApi(), url.getParams(), responseHandler);
    }

    public void post(Url url) {
        if (null == url) {
            HttpLog.logE(TAG, "url is null.");
            return;
        }

        HttpLog.logD("Request", url.getApi() + "?" + url.getParams().getParamsStringWithoutPhoto());

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(url.getApi(), url.getParams(), responseHandler);
    }

    /**
     * Both overloads return null instead of throwing when fastjson cannot map the input onto
     * mClass.
     */
    private T parseResponse(String result) {
        T t = null;

        try {
            t = JSON.parseObject(result, mClass);
        } catch (Exception e) {
        }

        return t;
    }

    private T parseResponse(byte[] result) {
        T t = null;

        try {
            t = JSON.parseObject(result, mClass);
        } catch (Exception e) {
        }

        return t;
    }

    private void error() {
        if (executeHandler == null) {
            HttpLog.logE(TAG, "executeHandler is null.");
            return;
        }

        // Code 0 carries no object; codes 1 and 2 carry the result in msg.obj for the handler to
        // cast back.
        Message msg = Message.obtain(executeHandler, 0);
        msg.sendToTarget();
    }

    private void failure(T t) {
        if (executeHandler == null) {
            HttpLog.logE(TAG, "executeHandler is null.");
            return;
        }

        Message msg = Message.obtain(executeHandler, 1, t);
        msg.sendToTarget();
    }

    private void success(T t) {
        if (executeHandler == null) {
            HttpLog.logE(TAG, "executeHandler is null.");
            return;
        }

        Message msg = Message.obtain(executeHandler, 2, t);
        msg.sendToTarget();
    }

    /**
     * Drops every reference once a reply is delivered; a later message finds httpCallback null and
     * is only logged.
     */
    private void clear() {
        mClass = null;
        httpCallback = null;
        executeHandler = null;
        responseHandler = null;
    }

    private class ExecuteHandler extends Handler {

        public ExecuteHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (null == httpCallback) {
                HttpLog.logE(TAG, "httpCallback is null.");
                return;
            }

            // Unknown what codes are ignored; each known code ends with onComplete and then clear.
            switch (msg.what) {
                case 0:
                    httpCallback.onError();
                    httpCallback.onComplete();
                    clear();
                    break;
                case 1:
                    T result = (T) msg.obj;
                    httpCallback.onFailure(result);
                    httpCallback.onComplete();
                    clear();
                    break;
                case 2:
                    T response = (T) msg.obj;
                    httpCallback.onSuccess(response);
                    httpCallback.onComplete();
                    clear();
                    break;
            }
        }
    }
}
