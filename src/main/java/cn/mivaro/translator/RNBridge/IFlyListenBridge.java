/*
 * Runs speech recognition through the shared ListenByIfly instance for a given language, behind
 * the same storage and microphone check as the other listen bridge. requestRecordAuth stores
 * authCallback, claims the main activity's permission listener, and either answers at once or
 * requests both permissions. requestPermissionsResult then answers true or false and may offer the
 * settings dialog. hasPermission touches the shared instance before answering true; startListen
 * hands it the language and a forwarder to the JavaScript callback, and endListen stops it.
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import cn.mivaro.translator.InterfaceUtils.PermissionListener;
import cn.mivaro.translator.ListenModule.ListenByIfly;
import cn.mivaro.translator.MainActivity;
import cn.mivaro.translator.PermissionModule.PermissionCode;
import cn.mivaro.translator.Utils.PermissionUtils;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class IFlyListenBridge extends ReactContextBaseJavaModule implements PermissionListener {
    private static final String TAG = "IFlyListenBridge";
    /**
     * Callback of the latest requestRecordAuth call, answered true or false by the permission
     * branches.
     */
    private Callback authCallback;


    public IFlyListenBridge(ReactApplicationContext reactContext) {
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
        // Below API 23 both permissions come with the install, so the callback is answered true at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionUtils.lacksPermissions(MainActivity.getMainActivity(), permissions)) {
                // Request code PERMISSION_AUDIO; results follow the array order, storage then microphone.
                PermissionUtils.reqPermission(MainActivity.getMainActivity(), permissions, PermissionCode.PERMISSION_AUDIO);
            } else {
                hasPermission();
            }
        } else {
            hasPermission();
        }
    }

    @ReactMethod
    public void startListen(String language, Callback callback) {
        // The method reference forwards recognition results to JavaScript; how often it fires
        // depends on ListenByIfly, while a React Native callback may be invoked only once.
        ListenByIfly.shareInstance().startListen(language, callback::invoke);
    }

    @ReactMethod
    public void endListen() {
        // Stops unconditionally; no started flag is kept here.
        ListenByIfly.shareInstance().stopListen();
    }


    @Override
    public void hasPermission() {
        // The return value is unused; the call is made for shareInstance's own effect before
        // success is reported.
        ListenByIfly.shareInstance();
        authCallback.invoke(true);
    }

    @Override
    public void showPermissionRationale(String permission, int requestCode) {

    }

    @Override
    public void requestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (grantResults.length <= 0) {
            return;
        }

        if (PermissionCode.PERMISSION_AUDIO == requestCode) {

            // Index 0 is storage and index 1 is the microphone, in the array's order; both must be
            // granted to answer true.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                hasPermission();
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                //禁止过不再询问的情况下，弹相关提示

                if (!ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.getMainActivity(), permissions[0])) {
                    authCallback.invoke(false);
                    showToastPermissions();
                } else {
                    authCallback.invoke(false);
                }
            } else if (grantResults[1] == PackageManager.PERMISSION_DENIED) {

                // Microphone denial, reached only when storage was granted; the dialog is shown
                // too if the system will no longer ask.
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
        // The positive button opens this app's system settings page and the negative button just
        // closes the dialog; neither answers JavaScript.
        AlertDialog dialog = new AlertDialog.Builder(MainActivity.getMainActivity())
                .setMessage("需要\"麦克风\"权限，开启后可使用[语音翻译]功能")
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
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

    @Override
    public String getName() {
        return "IFlyListenBridge";
    }
}
