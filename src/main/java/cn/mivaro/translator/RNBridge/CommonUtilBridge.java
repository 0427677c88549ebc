/*
 * Exposes a set of device helpers to JavaScript: device id, clipboard, full-screen text, app exit,
 * store links, saving a bundled image, fixing image rotation and a stored flag. Most methods act
 * at once and either return nothing or resolve a Promise. saveStaffImg is the only two-step flow.
 * It claims the main activity's permission listener, then either requests storage permission or
 * calls hasPermission directly. A later grant arrives in requestPermissionsResult, which calls
 * hasPermission to write the drawable into the gallery.
 */
package cn.mivaro.translator.RNBridge;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.Intent.FLAG_ACTIVITY_NEW_TASK;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.annotation.NonNull;

import cn.mivaro.translator.InterfaceUtils.PermissionListener;
import cn.mivaro.translator.MainActivity;
import cn.mivaro.translator.MainApplication;
import cn.mivaro.translator.PermissionModule.PermissionCode;
import cn.mivaro.translator.R;
import cn.mivaro.translator.Utils.BitmapUtil;
import cn.mivaro.translator.Utils.DeviceUtils;
import cn.mivaro.translator.Utils.FileUtils;
import cn.mivaro.translator.Utils.PermissionUtils;
import cn.mivaro.translator.Utils.TMSharepreferenceUtil;
import cn.mivaro.translator.business.translate.activity.FullScreenActivity;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class CommonUtilBridge extends ReactContextBaseJavaModule implements PermissionListener {

    public CommonUtilBridge(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "CommonUtilBridge";
    }

    @ReactMethod
    public void getUUID(Promise promise) {
        // Passes the current activity, which is null when no activity is in the foreground; the id
        // itself comes from DeviceUtils.
        promise.resolve(DeviceUtils.getOnlyDeviceId(getCurrentActivity()));
    }

    @ReactMethod
    public void copyToPasteboard(String data) {
        ClipboardManager clipboard = (ClipboardManager) getReactApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // Plain-text clip with no label; setting it replaces whatever the clipboard held before.
        ClipData clip = ClipData.newPlainText(null, data);
        clipboard.setPrimaryClip(clip);
    }

    @ReactMethod
    public void showBigTextLabel(String data) {
        Intent intent = new Intent(getCurrentActivity(), FullScreenActivity.class);
        intent.putExtra("translationtxt",data);
        // The intent is started from the application context, not an activity, and Android
        // requires FLAG_ACTIVITY_NEW_TASK in that case.
        intent.addFlags(FLAG_ACTIVITY_NEW_TASK);
        getReactApplicationContext().startActivity(intent);
    }

    @ReactMethod
    public void exitApp() {
        // Ends the whole process at once with status 0; no activity lifecycle callbacks run first.
        System.exit(0);
    }

    @ReactMethod
    public void initUmeng() {
        // Delegates to the application's initUMeng, so JavaScript decides when it runs.
        MainApplication.getInstance().initUMeng();
    }

    @ReactMethod
    public void starApp() {
        String packageName = getReactApplicationContext().getPackageName();
        Uri uri;
        try {
            uri = Uri.parse("market://details?id=" + packageName);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            it.addFlags(FLAG_ACTIVITY_NEW_TASK);
            getReactApplicationContext().startActivity(it);
        } catch (Exception e) {
            Toast.makeText(getReactApplicationContext(), "您的手机没有安装Android应用市场", Toast.LENGTH_SHORT).show();
        }
    }

    @ReactMethod
    public void downloadXYZ() {

        Uri uri;
        try {
            // Same store flow as starApp, but for a fixed package id instead of this app's own.
            String appId = "com.focustech.xyz";
            uri = Uri.parse("market://details?id=" + appId);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            it.addFlags(FLAG_ACTIVITY_NEW_TASK);
            getReactApplicationContext().startActivity(it);
        } catch (Exception e) {
            Toast.makeText(getReactApplicationContext(), "您的手机没有安装Android应用市场", Toast.LENGTH_SHORT).show();
        }
    }

    @ReactMethod
    public void downloadLvXX() {

        Uri uri;
        try {
            // Same store flow again, with a different fixed package id.
            String appId = "com.focustech.suitcase";
            uri = Uri.parse("market://details?id=" + appId);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            it.addFlags(FLAG_ACTIVITY_NEW_TASK);
            getReactApplicationContext().startActivity(it);
        } catch (Exception e) {
            Toast.makeText(getReactApplicationContext(), "您的手机没有安装Android应用市场", Toast.LENGTH_SHORT).show();
        }
    }

    @ReactMethod
    public void saveStaffImg() {

        // Claims the activity's permission callback so a request-code PERMISSION_STORAGE result is delivered here
        // rather than to another bridge.
        MainActivity.getMainActivity().setListener(this);
        // Below API 23 storage permission comes with the install, so the image is saved directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionUtils.lacksPermission(MainActivity.getMainActivity(), WRITE_EXTERNAL_STORAGE)) {
                PermissionUtils.reqPermission(MainActivity.getMainActivity(), WRITE_EXTERNAL_STORAGE, PermissionCode.PERMISSION_STORAGE);
            } else {
                hasPermission();
            }
        } else {
            hasPermission();
        }
    }

    @Override
    public void hasPermission() {
        // Loads the bundled drawable as a bitmap and hands it to BitmapUtil to store in the
        // gallery; reached only after storage permission is held or granted.
        Bitmap bitmap = BitmapUtil.getBitmapById(getReactApplicationContext(), R.drawable.src_resources_images_mine_aboutus_business_card);
        BitmapUtil.saveImageToGallery(getReactApplicationContext(), bitmap);
    }

    @Override
    public void showPermissionRationale(String perName, int requestCode) {
        // Only informs the user; no new request is made.
        Toast.makeText(MainApplication.getContext(), "我需要外部存储权限", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void requestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty result array means the request was cancelled, so nothing is saved.
        if (grantResults.length <= 0) {
            return;
        }

        if (PermissionCode.PERMISSION_STORAGE == requestCode && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            hasPermission();
        }
    }
    @ReactMethod
    public void turnOnPicImage(String base64,String url,Callback resultCallback) {
        // The url only locates the original file so its rotation can be read; the image data
        // itself comes from base64.
        Uri uriData = Uri.parse(url);
        String path = FileUtils.getPath(getCurrentActivity(), uriData);
        int degree = BitmapUtil.readPictureDegree(path);
        // With a rotation, the Base64 is decoded, turned and re-encoded: degree 90 returns the
        // turned image, degree 0 returns the input unchanged. If rotating yields null, the
        // callback is never invoked.
        if (degree != 0) {
            Bitmap newBitmap = BitmapUtil.base64ToBitmap(base64);
            newBitmap = BitmapUtil.rotaingImageView(degree, newBitmap);
            if (newBitmap!=null) {
                String newBase64 = BitmapUtil.bitmapToBase64(newBitmap);
                resultCallback.invoke(newBase64);
            }
        }else {
            resultCallback.invoke(base64);
        }
    }

    @ReactMethod
    public void getOldPayMark(Promise promise) {
        // Reads key "rewarded" from preference file "data"; only the exact string "1" resolves
        // true, so a missing key or any other value resolves false.
        String vaIPPay = TMSharepreferenceUtil.getString(getCurrentActivity(), "data", "rewarded");
        if ("1".equals(vaIPPay)) {
            promise.resolve(true);
        } else {
            promise.resolve(false);
        }
    }

    @ReactMethod
    public void cleanOldPayMark() {
        // After removal, getOldPayMark resolves false until the key is written again.
        TMSharepreferenceUtil.removeKey(getCurrentActivity(), "data", "rewarded");
    }

    @ReactMethod
    public void showTopToast(String message) {
        // Uses the current activity as the toast context, which is null when no activity is in the
        // foreground.
        Toast.makeText(getCurrentActivity(), message, Toast.LENGTH_SHORT).show();
    }
}
