/*
 * Callback that receives the code string from a successful WeChat login.
 */
package cn.mivaro.translator.InterfaceUtils;

/**
 * 微信登录的接口回调
 */
public interface WxLoginCallBack {

    void onLoginSuccess(String code);
}
