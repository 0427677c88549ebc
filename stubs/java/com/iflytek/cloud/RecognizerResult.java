// Stand-in for the iFlytek speech SDK (not served by any registry): one dictation result.
package com.iflytek.cloud;

public class RecognizerResult {
    private final String mResultString;

    RecognizerResult(String resultString) {
        mResultString = resultString;
    }

    public String getResultString() {
        return mResultString;
    }
}
