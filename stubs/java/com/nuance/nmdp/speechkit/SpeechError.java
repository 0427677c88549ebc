// Stand-in for the Nuance SpeechKit SDK (not served by any registry): the error passed to the recognizer's onError.
package com.nuance.nmdp.speechkit;

public class SpeechError {
    private final String mDetail;

    SpeechError(String detail) {
        mDetail = detail;
    }

    @Override
    public String toString() {
        return mDetail;
    }
}
