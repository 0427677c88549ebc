/*
 * Registers the app's native modules with React Native. Each call to createNativeModules builds
 * six new bridge modules that share the given context. No custom views are supplied.
 */
package cn.mivaro.translator.RNBridge;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 本应用的原生模块，供 JS 调用
 */
public class BridgePackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // JS can only call a bridge that appears in this list. Every module gets the same
        // reactContext.
        return Arrays.<NativeModule>asList(
                new CameraRollBridge(reactContext),
                new CommonUtilBridge(reactContext),
                new GoogleListenBridge(reactContext),
                new GooglePlayBridge(reactContext),
                new IFlyListenBridge(reactContext),
                new IFlyPlayBridge(reactContext)
        );
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
