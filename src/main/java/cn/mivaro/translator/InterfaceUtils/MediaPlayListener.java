/*
 * Callback fired when PlayWithGoogle's MediaPlayer plays a clip to its end.
 */
package cn.mivaro.translator.InterfaceUtils;

/**
 *google 播放完成的接口回调
 */
public interface MediaPlayListener {

    void onComplete();
}
