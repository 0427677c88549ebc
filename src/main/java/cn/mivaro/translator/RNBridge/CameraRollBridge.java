/*
 * Lets JavaScript pick one image from the device gallery and receive it as a Base64 string through
 * a callback. pickPicFromCameraRoll stores the callback and claims the main activity's permission
 * listener. It then either requests storage permission or goes straight to hasPermission; a grant
 * later re-enters hasPermission through requestPermissionsResult. hasPermission launches a pick
 * intent under PHOTO_PIC_SINGLE, and onActivityResult, registered with the React context in the
 * constructor, turns the chosen file into a compressed, upright bitmap before encoding it. The
 * stored resultCallback is the state shared between the pick call and the later activity result.
 */
package cn.mivaro.translator.RNBridge;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.Toast;

import androidx.annotation.NonNull;

import cn.mivaro.translator.InterfaceUtils.PermissionListener;
import cn.mivaro.translator.MainActivity;
import cn.mivaro.translator.MainApplication;
import cn.mivaro.translator.PermissionModule.PermissionCode;
import cn.mivaro.translator.Utils.BitmapUtil;
import cn.mivaro.translator.Utils.FileUtils;
import cn.mivaro.translator.Utils.PermissionUtils;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class CameraRollBridge extends ReactContextBaseJavaModule implements ActivityEventListener, PermissionListener {
    private static final String TAG = "CameraRollBridge";
    /**
     * Set by each pickPicFromCameraRoll call and read in onActivityResult; a new pick replaces the
     * callback of any pick still waiting.
     */
    private Callback resultCallback;
    /**
     * Request code of the gallery intent; onActivityResult ignores results that carry any other
     * code.
     */
    private static final int PHOTO_PIC_SINGLE = 101;

    public CameraRollBridge(ReactApplicationContext reactContext) {
        super(reactContext);
        reactContext.addActivityEventListener(this);
        // Registering with the main activity routes permission results here; a later setListener
        // call from another bridge replaces this one, so each pick registers again.
        MainActivity.getMainActivity().setListener(this);
    }

    @ReactMethod
    public void pickPicFromCameraRoll(Callback callback) {
        this.resultCallback = callback;
        MainActivity.getMainActivity().setListener(this);
        // Below API 23 permissions are granted at install time, so the gallery opens at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {WRITE_EXTERNAL_STORAGE};
            if (PermissionUtils.lacksPermissions(MainActivity.getMainActivity(), permissions)) {
                // Request code PERMISSION_STORAGE must match the check in requestPermissionsResult, or the
                // gallery never opens after a grant.
                PermissionUtils.reqPermission(MainActivity.getMainActivity(), permissions, PermissionCode.PERMISSION_STORAGE);
            } else {
                hasPermission();
            }
        } else {
            hasPermission();
        }

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case PHOTO_PIC_SINGLE:
                // A cancelled pick returns no intent, and the method returns without invoking the
                // callback, so JavaScript gets no answer.
                if (intent == null) return;
                // Resolves the content URI to a file path, which readPictureDegree needs in order
                // to read the stored orientation.
                String singlePath = FileUtils.getPath(activity, intent.getData());
                int degree = BitmapUtil.readPictureDegree(singlePath);
                // Rotation is applied only when the file reports a non-zero degree: degree 90
                // gives a bitmap turned 90 degrees before encoding, while degree 0 goes straight
                // from compression to Base64.
                if (degree != 0) {
                    Bitmap newBitmap = BitmapUtil.compressImageSize(singlePath);
                    newBitmap = BitmapUtil.rotaingImageView(degree, newBitmap);
                    String newBase64 = BitmapUtil.bitmapToBase64(newBitmap);
                    resultCallback.invoke(newBase64);
                } else {
                    Bitmap newBitmap = BitmapUtil.compressImageSize(singlePath);
                    String newBase64 = BitmapUtil.bitmapToBase64(newBitmap);
                    resultCallback.invoke(newBase64);
                }

                break;
        }
    }

    @Override
    public void hasPermission() {
        Intent intentFromGallery = new Intent();
        intentFromGallery.setAction(Intent.ACTION_PICK);
        intentFromGallery.setType("image/*"); // 设置文件类型
        MainActivity.getMainActivity().startActivityForResult(intentFromGallery, PHOTO_PIC_SINGLE);
    }

    @Override
    public void showPermissionRationale(String permission, int requestCode) {
        // Only shows a toast; the pick is not retried from here.
        Toast.makeText(MainApplication.getContext(), "我需要相机权限", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void requestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty result array means the request was interrupted, so nothing was granted and the
        // gallery stays closed.
        if (grantResults.length <= 0) {
            return;
        }

        if (PermissionCode.PERMISSION_STORAGE == requestCode && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            hasPermission();
        }

    }

    @Override
    public String getName() {
        // JavaScript looks this module up by this exact name.
        return "CameraRollBridge";
    }
}
