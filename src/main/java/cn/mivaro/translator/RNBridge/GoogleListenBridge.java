/*
 * Lets JavaScript record speech through the shared ListenByGoogle recorder after storage and
 * microphone permissions are checked. requestRecordAuth stores authCallback and claims the main
 * activity's permission listener. It answers true at once when both permissions are held;
 * otherwise the outcome arrives in requestPermissionsResult, which answers true or false and may
 * offer a dialog leading to the app's settings. startListen initialises and starts the recorder
 * and returns only its first result. endListen stops it only if startListen ran since the last
 * stop, as tracked by isStartListener.
 */
package cn.mivaro.translator.RNBridge;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import cn.mivaro.translator.InterfaceUtils.PermissionListener;
import cn.mivaro.translator.InterfaceUtils.RecordListenerResult;
import cn.mivaro.translator.ListenModule.ListenByGoogle;
import cn.mivaro.translator.MainActivity;
import cn.mivaro.translator.MainApplication;
import cn.mivaro.translator.PermissionModule.PermissionCode;
import cn.mivaro.translator.Utils.PermissionUtils;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class GoogleListenBridge extends ReactContextBaseJavaModule implements PermissionListener {
    private static final String TAG = "GoogleListenBridge";
    /**
     * Callback of the latest requestRecordAuth call, answered by hasPermission or by one of the
     * denial branches.
     */
    private Callback authCallback;
    /**
     * True from startListen until endListen, so endListen never stops a recorder that was not
     * started.
     */
    private boolean isStartListener = false;

    public GoogleListenBridge(ReactApplicationContext reactContext) {
        super(reactContext);

    }

    @ReactMethod
    public void requestRecordAuth(Callback callback) {
        authCallback = callback;
        MainActivity.getMainActivity().setListener(this);
        String[] permissions = {
                WRITE_EXTERNAL_STORAGE,
                RECORD_AUDIO
        };
        // Below API 23 both permissions come with the install, so the callback is answered true
        // immediately.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionUtils.lacksPermissions(MainActivity.getMainActivity(), permissions)) {
                // Request code PERMISSION_AUDIO groups both permissions; their results arrive in the same order
                // as this array.
                PermissionUtils.reqPermission(MainActivity.getMainActivity(), permissions, PermissionCode.PERMISSION_AUDIO);
            } else {
                hasPermission();
            }
        } else {
            hasPermission();
        }

    }

    @ReactMethod
    public void startListen(Callback callback) {
        isStartListener = true;
        // The recorder is initialised again before every record call on the shared ListenByGoogle
        // instance.
        ListenByGoogle.getInstance().initMediaRecord();
        ListenByGoogle.getInstance().record(new RecordListenerResult() {
            // Each startListen call creates a fresh listener, so this once-only limit resets for
            // every recording.
            private boolean invoked = false;

            @Override
            public void listenerResult(String result) {
                // React Native callbacks may only be invoked once, so only the first result of
                // this recording reaches JS.
                if (!invoked) {
                    invoked = true;
                    callback.invoke(result);
                }
            }
        });
    }

    @ReactMethod
    public void endListen() {
        if (!isStartListener) {
            return;
        }
        // Cleared before stop, so a repeated endListen returns early instead of stopping twice.
        isStartListener = false;
        ListenByGoogle.getInstance().stop();
    }


    @Override
    public String getName() {
        return "GoogleListenBridge";
    }

    @Override
    public void hasPermission() {
        // Only reports permission success; recording starts later, when JavaScript calls
        // startListen.
        authCallback.invoke(true);
    }

    @Override
    public void showPermissionRationale(String permission, int requestCode) {
        Toast.makeText(MainApplication.getContext(), "我需要权限", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void requestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (grantResults.length <= 0) {
            return;
        }

        if (PermissionCode.PERMISSION_AUDIO == requestCode) {

            // Index 0 is storage and index 1 is the microphone, in the order of the array in
            // requestRecordAuth; both must be granted to answer true.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                hasPermission();
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                //禁止过不再询问的情况下，弹相关提示

                if (!ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.getMainActivity(), permissions[0])) {
                    // The callback is answered false before the dialog appears, so JavaScript does
                    // not wait on the user's choice in the dialog.
                    authCallback.invoke(false);
                    showToastPermissions();
                } else {
                    authCallback.invoke(false);
                }
            } else if (grantResults[1] == PackageManager.PERMISSION_DENIED) {

                // Microphone denial, reached only when storage at index 0 was granted; the same
                // dialog is offered if the system will no longer ask.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.getMainActivity(), permissions[1])) {
                    authCallback.invoke(false);
                    showToastPermissions();
                } else {
                    authCallback.invoke(false);
                }

            }

        }

    }

    public void showToastPermissions() {
        // The positive button opens this app's system details page, where permissions can be
        // changed, and the negative button only closes the dialog; neither reports back to
        // JavaScript.
        AlertDialog dialog = new AlertDialog.Builder(MainActivity.getMainActivity())
                .setMessage("需要\"麦克风\"权限，开启后可使用[语音翻译]功能")
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // A package: URI carrying this app's package name selects which app's
                        // settings page opens.
                        intent.setData(Uri.fromParts("package", getReactApplicationContext().getPackageName(), null));
                        MainActivity.getMainActivity().startActivity(intent);
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
    }

}
