// Stand-in for the iFlytek speech SDK (not served by any registry): dictation that "hears" the text of the file named by the system property speech.input.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

import stubs.SpeechInput;

/**
 * Stands in for microphone plus cloud: startListening reads the UTF-8 text of the file named by
 * the system property speech.input (trimmed) and delivers it on the main looper as
 * onBeginOfSpeech, onEndOfSpeech, onResult(result, true). No property, no readable file or blank
 * text: onBeginOfSpeech, then onError(ErrorCode.MSP_ERROR_NO_DATA).
 * The result is the dictation JSON, or the bare text when result_type is "plain".
 */
public class SpeechRecognizer {
    private static final String TAG = "SpeechRecognizer";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final HashMap<String, String> mParams = new HashMap<>();
    // 当前听写会话；cancel 或再次 startListening 后旧会话不再回调
    private Object mSession;

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (listener != null) {
            recognizer.mHandler.post(() -> listener.onInit(ErrorCode.SUCCESS));
        }
        return recognizer;
    }

    public void setParameter(String key, String value) {
        if (value == null) {
            mParams.remove(key);
        } else {
            mParams.put(key, value);
        }
    }

    public int startListening(final RecognizerListener listener) {
        final Object session = new Object();
        mSession = session;
        final String text = SpeechInput.hear(TAG);
        mHandler.post(() -> {
            if (mSession != session) return;
            listener.onBeginOfSpeech();
            if (mSession != session) return;
            if (text == null) {
                mSession = null;
                listener.onError(new SpeechError(ErrorCode.MSP_ERROR_NO_DATA));
                return;
            }
            listener.onEndOfSpeech();
            if (mSession != session) return;
            mSession = null;
            listener.onResult(new RecognizerResult(toResultString(text)), true);
        });
        return ErrorCode.SUCCESS;
    }

    /**
     * 整个文件就是这句话，提前停止不改变结果：结果照常回调。
     */
    public void stopListening() {
    }

    public void cancel() {
        mSession = null;
    }


    /**
     * {"sn":1,"ls":true,"bg":0,"ed":0,"ws":[{"bg":0,"cw":[{"sc":0,"w":"..."}]},...]}, one ws entry
     * per word (with the spaces after it), so the w values joined give the text back.
     */
    private String toResultString(String text) {
        if ("plain".equals(mParams.get(SpeechConstant.RESULT_TYPE))) {
            return text;
        }
        StringBuilder sb = new StringBuilder("{\"sn\":1,\"ls\":true,\"bg\":0,\"ed\":0,\"ws\":[");
        String[] words = text.split("(?<=\\s)(?=\\S)");
        for (int i = 0; i < words.length; i++) {
            if (i > 0) sb.append(',');
            sb.append("{\"bg\":0,\"cw\":[{\"sc\":0,\"w\":\"");
            for (char c : words[i].toCharArray()) {
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < 0x20) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append("\"}]}");
        }
        return sb.append("]}").toString();
    }
}
