// Stand-in for the iFlytek speech SDK (not served by any registry): the error passed to onError / onCompleted.
package com.iflytek.cloud;

public class SpeechError extends Exception {
    SpeechError(int errorCode) {
        super("错误码：" + errorCode);
    }
}
