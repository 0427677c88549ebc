/*
 * Callbacks for WeChat login, other login, and closing the activity.
 */
package cn.mivaro.translator.InterfaceUtils;

/**
 * LoginActivity 执行的回调
 */
public interface LoginEventListener {

    void onWxLogin();
    void onOtherLogin();
    void finishActivity();

}
