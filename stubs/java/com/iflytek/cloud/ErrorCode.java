// Stand-in for the iFlytek speech SDK (not served by any registry): the error codes the app and the stand-in use.
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
    // 没有听到话：speech.input 未设置、文件不存在或文字为空
    public static final int MSP_ERROR_NO_DATA = 10118;
}
