// Robolectric shadow standing in for React Native's JS engine start, which needs native libraries that do not load here.
package cn.mivaro.translator.RNBridge;

import com.facebook.react.ReactDelegate;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * ReactDelegate.loadApp builds the ReactInstanceManager, whose JS engine is an Android native
 * library that SoLoader cannot load in this JVM; here it only makes the (empty) root view.
 */
@Implements(value = ReactDelegate.class, isInAndroidSdk = false)
public class ShadowReactDelegate {
	@RealObject
	private ReactDelegate realDelegate;

	@Implementation
	protected void loadApp(String appKey) {
		// Sets the root view as loadApp would, without building the instance manager, so the
		// activity still has a view. createRootView is reached by reflection.
		ReflectionHelpers.setField(realDelegate, "mReactRootView", ReflectionHelpers.callInstanceMethod(realDelegate, "createRootView"));
	}
}
