/*
 * Speaks text aloud through PlayWithIfly in a given language and tells JavaScript when speech
 * ends. play answers true from the player's completion listener, or false if starting throws. stop
 * halts the player only when one exists. The PermissionListener methods are empty, so a permission
 * result routed here does nothing.
 */
package cn.mivaro.translator.RNBridge;

import androidx.annotation.NonNull;

import cn.mivaro.translator.InterfaceUtils.IflyPlayListener;
import cn.mivaro.translator.InterfaceUtils.PermissionListener;
import cn.mivaro.translator.PlayModule.PlayWithIfly;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class IFlyPlayBridge extends ReactContextBaseJavaModule implements PermissionListener {
    private static final String TAG = "iFlyPlayBridge";

    public IFlyPlayBridge(ReactApplicationContext reactContext) {
        super(reactContext);

    }

    @ReactMethod
    public void play(String text, String language, Callback callback) {
        // Empty text starts nothing and leaves the callback unanswered.
        if (!"".equals(text)) {
            try {
                // The player is fetched through shareInstance with the requested language, and its
                // completion listener answers the callback with true.
                PlayWithIfly.shareInstance(language).startSpeaking(text, new IflyPlayListener() {
                    @Override
                    public void onComplete() {
                        callback.invoke(true);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                callback.invoke(false);
            }
        }
    }

    @ReactMethod
    public void stop() {
        // The null check makes stop a no-op when getPlayWithIfly has no player to return.
        if (PlayWithIfly.getPlayWithIfly() != null) {
            PlayWithIfly.getPlayWithIfly().stopSpeaking();
        }
    }

    @Override
    public String getName() {
        // The JavaScript-facing name begins with a lowercase i, unlike the class name.
        return "iFlyPlayBridge";
    }

    @Override
    public void hasPermission() {

    }

    @Override
    public void showPermissionRationale(String permission, int requestCode) {

    }

    @Override
    public void requestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }
}
