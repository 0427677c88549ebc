/*
 * Speaks text through an iFly cloud SpeechSynthesizer held by a lazily created singleton.
 * shareInstance builds and configures the synthesizer once, including the voice. getPlayWithIfly
 * returns that same instance, or null if shareInstance has not run yet. startSpeaking stores the
 * listener and starts synthesis with the shared mTtsListener, whose onCompleted forwards to the
 * stored listener. Only one listener is held, so each startSpeaking replaces the previous one.
 */
package cn.mivaro.translator.PlayModule;

import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import cn.mivaro.translator.InterfaceUtils.IflyPlayListener;
import cn.mivaro.translator.MainApplication;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;

public class PlayWithIfly {

    private static PlayWithIfly instance;
    private SpeechSynthesizer mTts;
    private InitListener mInitListener = null;
    /**
     * Replaced on each startSpeaking and read by mTtsListener.onCompleted.
     */
    private IflyPlayListener mListener;

    /**
     * voiceName applies only on the first call; later calls return the existing instance unchanged.
     */
    public static PlayWithIfly shareInstance(String voiceName) {
        if (instance == null) {
            instance = new PlayWithIfly();
            instance.mInitListener = new InitListener() {
                @Override
                public void onInit(int code) {
                    Log.d("iFly", "SpeechRecognizer init() code = " + code);
                    if (code != ErrorCode.SUCCESS) {
                        Log.e("iFly", "初始化失败，错误码：" + code + ",请点击网址https://www.xfyun.cn/document/error-code查询解决方案");
                    }
                }
            };
            // 合成参数设置，详见《科大讯飞MSC API手册(Android)》SpeechSynthesizer 类
            SpeechSynthesizer tts = SpeechSynthesizer.createSynthesizer(MainApplication.getContext(), instance.mInitListener);
            tts.setParameter(SpeechConstant.PARAMS, null);
            //设置引擎类型
            tts.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
            tts.setParameter("tts_data_notify", "1");

            // An empty voiceName falls back to xiaoyan; a null one is not equal to "" and goes to
            // setParameter as null.
            if ("".equals(voiceName)) {
                tts.setParameter(SpeechConstant.VOICE_NAME, "xiaoyan");
            } else {
                tts.setParameter(SpeechConstant.VOICE_NAME, voiceName);
            }

            //设置合成语速
            tts.setParameter(SpeechConstant.SPEED, "50");
            //设置合成音调
            tts.setParameter(SpeechConstant.PITCH, "50");
            //设置合成音量
            tts.setParameter(SpeechConstant.VOLUME, "50");
            //设置播放器音频流类型
            tts.setParameter(SpeechConstant.STREAM_TYPE, "3");
            // 设置播放合成音频打断音乐播放，默认为true
            tts.setParameter(SpeechConstant.KEY_REQUEST_FOCUS, "false");
            //设置音频保存路径，保存音频格式支持pcm、wav，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
            tts.setParameter(SpeechConstant.AUDIO_FORMAT, "pcm");
            tts.setParameter(SpeechConstant.TTS_AUDIO_PATH, Environment.getExternalStorageDirectory() + "/msc/tts.pcm");
            instance.mTts = tts;
        }
        return instance;
    }

    public static PlayWithIfly getPlayWithIfly() {
        return instance;
    }

    public void startSpeaking(String text, IflyPlayListener listener) {
        mListener = listener;
        // mListener is set before starting so that onCompleted reaches this listener rather than
        // the previous one.
        int code = mTts.startSpeaking(text, mTtsListener);
        // On a failed start only a message is printed; the listener is not called.
        if (code != ErrorCode.SUCCESS) {
            System.out.println("语音合成失败,错误码: " + code + ",请点击网址https://www.xfyun.cn/document/error-code查询解决方案");
        }
    }

    public void stopSpeaking() {
        // Requires shareInstance to have run, because mTts is only assigned there.
        mTts.stopSpeaking();
    }

    /**
     * Shared by every startSpeaking call; only onCompleted does work.
     */
    private SynthesizerListener mTtsListener = new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {

        }

        @Override
        public void onSpeakPaused() {

        }

        @Override
        public void onSpeakResumed() {

        }

        @Override
        public void onBufferProgress(int i, int i1, int i2, String s) {

        }

        @Override
        public void onSpeakProgress(int i, int i1, int i2) {

        }

        // Whatever speechError holds, the stored listener is notified, so onComplete does not tell
        // success from failure.
        @Override
        public void onCompleted(SpeechError speechError) {
            System.out.println("oncompleted");
            if (mListener != null) {
                mListener.onComplete();
            }
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }
    };


}
