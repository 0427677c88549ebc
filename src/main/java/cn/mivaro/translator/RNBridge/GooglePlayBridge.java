/*
 * Plays Base64 audio through the shared PlayWithGoogle player and reports back to JavaScript, with
 * a separate storage permission check. requestRecordAuth stores authCallback and claims the main
 * activity's permission listener. It then either answers true or requests storage;
 * requestPermissionsResult answers true on a grant and shows a toast on a denial. playWithData
 * registers this module as the player's listener and stores mCallback, which onComplete answers
 * with true when playback ends.
 */
package cn.mivaro.translator.RNBridge;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import cn.mivaro.translator.InterfaceUtils.MediaPlayListener;
import cn.mivaro.translator.InterfaceUtils.PermissionListener;
import cn.mivaro.translator.MainActivity;
import cn.mivaro.translator.MainApplication;
import cn.mivaro.translator.PermissionModule.PermissionCode;
import cn.mivaro.translator.PlayModule.PlayWithGoogle;
import cn.mivaro.translator.Utils.PermissionUtils;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class GooglePlayBridge extends ReactContextBaseJavaModule implements MediaPlayListener, PermissionListener {
    private static final String TAG = "GooglePlayBridge";
    /**
     * mCallback holds the latest playWithData callback for onComplete; authCallback holds the
     * latest requestRecordAuth callback.
     */
    private Callback mCallback, authCallback;

    public GooglePlayBridge(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void requestRecordAuth(Callback callback) {
        Log.d(TAG, "requestRecordAuth:");
        authCallback = callback;

        MainActivity.getMainActivity().setListener(this);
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
    @ReactMethod
    public void stopPlay() {
        Log.d(TAG, "stopPlay:");
        PlayWithGoogle.getInstance().stop();
    }
    @ReactMethod
    public void playWithData(String base64, Callback callback) {
        Log.d(TAG, "playWithData:");
        mCallback = callback;
        // Registered before playAmr, so the completion notice reaches this module's onComplete.
        PlayWithGoogle.getInstance().setMediaPlayListener(this);
        // An empty string starts no playback and leaves the callback unanswered.
        if (!"".equals(base64)) {
            try {
                PlayWithGoogle.getInstance().playAmr(MainApplication.getContext(), base64);
            } catch (Exception e) {
                e.printStackTrace();
                // When playAmr throws, the callback is answered false here instead of by
                // onComplete.
                callback.invoke(false);
            }
        }
    }
    @Override
    public void onComplete() {
        Log.d(TAG, "onComplete:");
        // Answers the callback of the most recent playWithData call, even if an earlier playback
        // is the one finishing.
        mCallback.invoke(true);
    }

    @Override
    public String getName() {
        return "GooglePlayBridge";
    }



    @Override
    public void hasPermission() {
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

        if (PermissionCode.PERMISSION_STORAGE == requestCode) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                hasPermission();
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // On denial authCallback is not invoked; only the toast is shown.
                showPermissionRationale(WRITE_EXTERNAL_STORAGE, PermissionCode.PERMISSION_STORAGE);
            }

        }
    }
}
