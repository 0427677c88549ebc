// Stand-in for the iFlytek speech SDK (not served by any registry): parameter keys and values the app sets.
package com.iflytek.cloud;

/**
 * Declares only the keys the app uses; the SDK's class has many more.
 */
public class SpeechConstant {
    // 通用
    public static final String PARAMS = "params";
    public static final String ENGINE_TYPE = "engine_type";
    public static final String TYPE_CLOUD = "cloud";
    public static final String SAMPLE_RATE = "sample_rate";
    public static final String AUDIO_FORMAT = "audio_format";
    public static final String STREAM_TYPE = "stream_type";
    public static final String KEY_REQUEST_FOCUS = "request_audio_focus";

    // 听写
    public static final String LANGUAGE = "language";
    public static final String ACCENT = "accent";
    public static final String RESULT_TYPE = "result_type";
    public static final String CLOUD_GRAMMAR = "cloud_grammar";
    public static final String SUBJECT = "subject";
    public static final String VAD_BOS = "vad_bos";
    public static final String VAD_EOS = "vad_eos";
    public static final String ASR_PTT = "asr_ptt";

    // 合成
    public static final String VOICE_NAME = "voice_name";
    public static final String SPEED = "speed";
    public static final String PITCH = "pitch";
    public static final String VOLUME = "volume";
    public static final String TTS_AUDIO_PATH = "tts_audio_path";
}
