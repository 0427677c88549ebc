// Stand-in for the Nuance SpeechKit SDK (not served by any registry): text-to-speech that logs the text instead of speaking it.
package com.nuance.nmdp.speechkit;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * speakString logs "would speak: ..." and then, on the handler given to
 * createVocalizerWithLanguage (the main looper if none), calls onSpeakingBegin and, as a following
 * task, onSpeakingDone with no error. cancel() drops the callbacks still to come.
 */
public class Vocalizer {
    private static final String TAG = "Vocalizer";

    public interface Listener {
        void onSpeakingBegin(Vocalizer vocalizer, String text, Object context);

        void onSpeakingDone(Vocalizer vocalizer, String text, SpeechError error, Object context);
    }

    private final String mLanguage;
    private final Listener mListener;
    private final Handler mHandler;
    private String mVoice;
    private Object mSession;

    Vocalizer(String language, Listener listener, Handler handler) {
        mLanguage = language;
        mListener = listener;
        mHandler = handler != null ? handler : new Handler(Looper.getMainLooper());
    }

    public void setVoice(String voice) {
        mVoice = voice;
    }

    public void speakString(final String text, final Object context) {
        Log.i(TAG, "would speak (" + mLanguage + ", " + mVoice + "): " + text);
        final Object session = new Object();
        mSession = session;
        mHandler.post(() -> {
            if (mSession != session) return;
            mListener.onSpeakingBegin(this, text, context);
            mHandler.post(() -> {
                if (mSession != session) return;
                mSession = null;
                mListener.onSpeakingDone(this, text, null, context);
            });
        });
    }

    public void cancel() {
        mSession = null;
    }
}
