// Stand-in for the Nuance SpeechKit SDK (not served by any registry): a recognizer that "hears" the text of the file named by the system property speech.input.
package com.nuance.nmdp.speechkit;

import android.os.Handler;
import android.os.Looper;

import stubs.SpeechInput;

/**
 * start() reads the UTF-8 text of the file named by the system property speech.input (trimmed)
 * and, on the handler given to createRecognizer (the main looper if none), calls
 * onRecordingBegin, onRecordingDone, then onResults with one result holding that text. No
 * property, no readable file or blank text: onRecordingBegin, onRecordingDone, onError.
 * cancel() drops the callbacks still to come.
 */
public class Recognizer {
    private static final String TAG = "Recognizer";

    public interface Listener {
        void onRecordingBegin(Recognizer recognizer);

        void onRecordingDone(Recognizer recognizer);

        void onError(Recognizer recognizer, SpeechError error);

        void onResults(Recognizer recognizer, Recognition results);
    }

    private final Listener mListener;
    private final Handler mHandler;
    private boolean mActive;

    Recognizer(Listener listener, Handler handler) {
        mListener = listener;
        mHandler = handler != null ? handler : new Handler(Looper.getMainLooper());
    }

    public void start() {
        final String text = SpeechInput.hear(TAG);
        mActive = true;
        mHandler.post(() -> {
            if (!mActive) return;
            mListener.onRecordingBegin(this);
            if (!mActive) return;
            mListener.onRecordingDone(this);
            if (!mActive) return;
            mActive = false;
            if (text == null) {
                mListener.onError(this, new SpeechError("no speech heard"));
            } else {
                mListener.onResults(this, new Recognition(text));
            }
        });
    }

    /**
     * The whole file is the utterance, so stopping early changes nothing: the results still come.
     */
    public void stopRecording() {
    }

    public void cancel() {
        mActive = false;
    }

}
