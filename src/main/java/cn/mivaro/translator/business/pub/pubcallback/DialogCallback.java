/*
 * Listener with one hook for a confirm click and one for cancel.
 */
package cn.mivaro.translator.business.pub.pubcallback;

/**
 * 回调
 */

public interface DialogCallback {

    void sureClick();
    void cancelClick();
}
