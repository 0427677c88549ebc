/*
 * Wraps an iFly cloud SpeechRecognizer in a lazily built singleton that turns one dictation
 * session into a single text callback. shareInstance creates and configures the recognizer once.
 * startListen sets the language, clears the buffer and starts listening with the shared
 * mRecognizerListener. That listener appends each plain-text chunk while isListening is true. On
 * the chunk marked last it clears the flag and passes the joined text to the stored callback.
 * Recognizer errors and a failed start both report an empty string.
 */
package cn.mivaro.translator.ListenModule;

import android.os.Bundle;
import android.util.Log;

import cn.mivaro.translator.MainApplication;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

public class ListenByIfly {

    static ListenByIfly instance;
    /**
     * Set by startListen and cleared once the final chunk has been handed to the callback.
     */
    private boolean isListening = false;
    private String language;
    private SpeechRecognizer mIat;
    private InitListener mInitListener = null;
    /**
     * Stored as a raw ListenResult, so onResult here takes an Object; every value this class
     * passes is a String.
     */
    private ListenResult currCallBack;
    // 本次听写已收到的分段结果
    private StringBuilder mResult = new StringBuilder();
    /**
     * One listener object is shared by every session; only onResult and onError do work.
     */
    private RecognizerListener mRecognizerListener = new RecognizerListener() {

        @Override
        public void onVolumeChanged(int i, byte[] bytes) {

        }

        @Override
        public void onBeginOfSpeech() {

        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            String result = results.getResultString();
            Log.e("听写结果:", result);
            // Chunks are joined until the last one (isLast) arrives; the whole text is delivered once,
            // and isListening blocks anything after it.
            if (isListening && result != null) {
                mResult.append(result);
            }
            // Example: chunks "Hello" then ", world" with isLast produce one call with "Hello,
            // world".
            if (isLast && isListening) {
                isListening = false;
                currCallBack.onResult(mResult.toString());
            }
        }

        // Reports an empty string; isListening and mResult are left as they are until the next
        // startListen resets them.
        @Override
        public void onError(SpeechError speechError) {
            currCallBack.onResult("");
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }
    };

    public static ListenByIfly shareInstance() {
        if (instance == null) {
            instance = new ListenByIfly();
            instance.mInitListener = new InitListener() {
                @Override
                public void onInit(int code) {
                    Log.d("iFly", "SpeechRecognizer init() code = " + code);
                    if (code != ErrorCode.SUCCESS) {
                        Log.e("iFly", "初始化失败，错误码：" + code + ",请点击网址https://www.xfyun.cn/document/error-code查询解决方案");
                    }
                }
            };
            // The recognizer is created against MainApplication.getContext(), which must be
            // available before the first shareInstance call.
            SpeechRecognizer recognizer = SpeechRecognizer.createRecognizer(MainApplication.getContext(), instance.mInitListener);
            //空则使用本地资源
            recognizer.setParameter(SpeechConstant.CLOUD_GRAMMAR, null);
            //要使用的子项目
            recognizer.setParameter(SpeechConstant.SUBJECT, null);
            //结果编码格式 json和plain
            recognizer.setParameter(SpeechConstant.RESULT_TYPE, "plain");
            //引擎类型 cloud:在线听写,local:本地识别,mixed:混合模式
            recognizer.setParameter(SpeechConstant.ENGINE_TYPE, "cloud");
            //设置听写语种，不用设置，动态变化
            //口音 可选：mandarin:普通话,defaulf/zh_cn:普通话  en_us:美式英文  henanese:河南话
            //亦可设置使用的自定义方言、英语口音等，参见支持的语种列表
            recognizer.setParameter(SpeechConstant.ACCENT, "mandarin");
            //采样率,推荐16k
            recognizer.setParameter(SpeechConstant.SAMPLE_RATE, "16000");
            //允许出现前端点超时时间，默认4000ms，取值范围：0-10000ms
            recognizer.setParameter(SpeechConstant.VAD_BOS, "4000");
            //表示后端点的静音超时时间 默认1000ms，取值范围：0-10000ms;
            recognizer.setParameter(SpeechConstant.VAD_EOS, "1000");
            //启用听写结果的标点符号 默认1，0则会关闭
            recognizer.setParameter(SpeechConstant.ASR_PTT, "1");

            // Parameters are set once here; only the language changes per session, through
            // setLanguage.
            instance.mIat = recognizer;
        }
        return instance;
    }

    /**
     * Requires shareInstance to have run, because mIat is only assigned there.
     */
    public void setLanguage(String code) {
        //设置语言
        mIat.setParameter(SpeechConstant.LANGUAGE, code);
        language = code;
    }

    public void startListen(String languageCode, ListenResult callback) {
        isListening = true;
        // Empties text from the previous session so new chunks are not appended to old results.
        mResult.setLength(0);
        setLanguage(languageCode);
        int ret = mIat.startListening(mRecognizerListener);
        if (ret != ErrorCode.SUCCESS) {
            Log.e("iFly", "听写失败,错误码：" + ret + ",请点击网址https://www.xfyun.cn/document/error-code查询解决方案");
            // On a failed start the callback is answered at once and never stored in currCallBack.
            callback.onResult("");
        } else {
            currCallBack = callback;
        }
    }

    public void stopListen() {
        // Stops capturing audio; the session's outcome still comes through mRecognizerListener.
        mIat.stopListening();
    }

    @FunctionalInterface
    public interface ListenResult<T> {
        //函数式接口只能存在一个抽象方法 可以加此注解
        void onResult(T result);
    }

}
