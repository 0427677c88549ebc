/*
 * Hosts the React Native app and passes runtime permission results to native code. onCreate keeps
 * the running activity in a static field that bridge modules reach through getMainActivity. A
 * module calls setListener before it requests a permission, and onRequestPermissionsResult
 * forwards each result to that one listener.
 */
package cn.mivaro.translator;

import android.os.Bundle;

import cn.mivaro.translator.InterfaceUtils.PermissionListener;

import com.facebook.react.ReactActivity;

/**
 * React Native 页面：JS 应用的界面；各桥接模块经它申请权限，结果交给最后 setListener 的模块。
 */
public class MainActivity extends ReactActivity {
    private static MainActivity mainActivity;
    private PermissionListener mListener;

    @Override
    protected String getMainComponentName() {
        // Must match the component name that the JS side registers.
        return "translator";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so getMainActivity already returns this activity while React
        // Native starts.
        mainActivity = this;
        super.onCreate(savedInstanceState);
    }

    public static MainActivity getMainActivity() {
        return mainActivity;
    }

    public void setListener(PermissionListener listener) {
        // Replaces any earlier listener, so only the latest one receives results.
        mListener = listener;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mListener != null) {
            mListener.requestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
