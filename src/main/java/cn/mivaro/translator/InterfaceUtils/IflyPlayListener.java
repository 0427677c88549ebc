/*
 * Callback fired once speech played through PlayWithIfly finishes.
 */
package cn.mivaro.translator.InterfaceUtils;

/**
 * 播放完成的接口回调
 */
public interface IflyPlayListener {
    void onComplete();
}
