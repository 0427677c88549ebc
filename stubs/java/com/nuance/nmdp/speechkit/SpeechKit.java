// Stand-in for the Nuance SpeechKit SDK (not served by any registry): makes the stand-in recognizers and vocalizers; connects to nothing.
package com.nuance.nmdp.speechkit;

import android.content.Context;
import android.os.Handler;

public class SpeechKit {

    private SpeechKit() {
    }

    /**
     * All arguments are ignored here; the SDK uses the id, host, port and key for its server.
     */
    public static SpeechKit initialize(Context context, String appId, String host, int port,
            boolean ssl, byte[] applicationKey) {
        return new SpeechKit();
    }

    public void connect() {
    }

    public Prompt defineAudioPrompt(int resourceId) {
        return new Prompt();
    }

    public void setDefaultRecognizerPrompts(Prompt prompt1, Prompt prompt2, Prompt prompt3,
            Prompt prompt4) {
    }

    public Recognizer createRecognizer(String type, int detection, String language,
            Recognizer.Listener listener, Handler handler) {
        return new Recognizer(listener, handler);
    }

    public Vocalizer createVocalizerWithLanguage(String language, Vocalizer.Listener listener,
            Handler handler) {
        return new Vocalizer(language, listener, handler);
    }

    public void release() {
    }
}
