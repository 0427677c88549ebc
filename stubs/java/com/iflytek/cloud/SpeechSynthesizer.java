// Stand-in for the iFlytek speech SDK (not served by any registry): speech synthesis that logs the text instead of speaking it.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;

/**
 * startSpeaking logs "would speak: ..." and then, on the main looper, calls onSpeakBegin and, as
 * a following task, onCompleted(null); isSpeaking is true in between. stopSpeaking and destroy
 * end the utterance with no further callbacks.
 */
public class SpeechSynthesizer {
    private static final String TAG = "SpeechSynthesizer";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final HashMap<String, String> mParams = new HashMap<>();
    private Object mSession;

    private SpeechSynthesizer() {
    }

    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        if (listener != null) {
            synthesizer.mHandler.post(() -> listener.onInit(ErrorCode.SUCCESS));
        }
        return synthesizer;
    }

    public void setParameter(String key, String value) {
        if (value == null) {
            mParams.remove(key);
        } else {
            mParams.put(key, value);
        }
    }

    public int startSpeaking(final String text, final SynthesizerListener listener) {
        Log.i(TAG, "would speak (" + mParams.get(SpeechConstant.VOICE_NAME) + "): " + text);
        final Object session = new Object();
        mSession = session;
        mHandler.post(() -> {
            if (mSession != session) return;
            listener.onSpeakBegin();
            mHandler.post(() -> {
                if (mSession != session) return;
                mSession = null;
                listener.onCompleted(null);
            });
        });
        return ErrorCode.SUCCESS;
    }

    public boolean isSpeaking() {
        return mSession != null;
    }

    public void stopSpeaking() {
        mSession = null;
    }

    public void destroy() {
        mSession = null;
    }
}
