package cn.mivaro.translator.RNBridge;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Looper;
import android.util.Base64;

import cn.mivaro.translator.AppTestBase;
import cn.mivaro.translator.ListenModule.ListenByGoogle;
import cn.mivaro.translator.ListenModule.ListenByIfly;
import cn.mivaro.translator.MainActivity;
import cn.mivaro.translator.MainApplication;
import cn.mivaro.translator.PlayModule.PlayWithGoogle;
import cn.mivaro.translator.PlayModule.PlayWithIfly;

import com.facebook.react.ReactPackage;
import com.facebook.react.TurboReactPackage;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * The React Native host's part: MainActivity, a ReactApplicationContext with it as current
 * activity, and the modules of MainApplication's packages, which the tests call as JS would.
 */
@Config(shadows = ShadowReactDelegate.class)
public abstract class BridgeTestBase extends AppTestBase {
	protected MainActivity activity;
	protected ReactApplicationContext reactContext;
	protected final Map<String, NativeModule> modules = new TreeMap<>();

	/** What JS received through {@link #callback} and {@link #promise()}, in order. */
	protected final List<Object> received = new ArrayList<>();
	/**
	 * Only the first argument of each call is kept.
	 */
	protected final Callback callback = args -> received.add(args[0]);

	@Before
	public void setUpReact() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		reactContext = new ReactApplicationContext(app());
		// Makes the activity current, so modules that ask the context for it get MainActivity.
		reactContext.onHostResume(activity);
		// getPackages is not public, hence the reflective call.
		List<ReactPackage> packages = ReflectionHelpers.callInstanceMethod(MainApplication.getInstance().getReactNativeHost(), "getPackages");
		for (ReactPackage reactPackage : packages) {
			// React Native's own package hands its modules to the instance manager one by one
			if (reactPackage instanceof TurboReactPackage) continue;
			for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
				// Keyed by module name, so a later module with the same name replaces the earlier
				// one.
				modules.put(module.getName(), module);
			}
		}
	}

	@After
	public void resetModuleSingletons() {
		// The modules keep static instances bound to this test's context. They are cleared so the
		// next test builds new ones.
		ListenByGoogle.instance = null;
		PlayWithGoogle.instance = null;
		ReflectionHelpers.setStaticField(ListenByIfly.class, "instance", null);
		ReflectionHelpers.setStaticField(PlayWithIfly.class, "instance", null);
	}

	/** A promise is settled once, so each call gets its own. */
	protected Promise promise() {
		// Resolve and reject both report through callback, so either outcome lands in received.
		return new PromiseImpl(callback, callback);
	}

	@SuppressWarnings("unchecked")
	protected <T extends NativeModule> T module(String name) {
		return (T) modules.get(name);
	}

	/** The system's permission dialog: answers the last request with the given results. */
	protected void answerPermissionRequest(int... grantResults) {
		shadowOf(activity).getNextStartedActivityForResult();
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		// Results line up with requestedPermissions by index. A 0 is PERMISSION_GRANTED, and it is
		// also granted in the shadow app so later permission checks agree.
		for (int i = 0; i < grantResults.length; i++) {
			if (grantResults[i] == 0) shadowOf(app()).grantPermissions(request.requestedPermissions[i]);
		}
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grantResults);
	}

	/** A 40x20 JPEG file, with the given EXIF orientation unless null. */
	protected static File jpeg(String name, String orientation) throws Exception {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// 40 wide and 20 high, so a rotated result shows as 20 by 40.
		Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		File file = new File(app().getCacheDir(), name);
		Files.write(file.toPath(), jpeg.toByteArray());
		if (orientation != null) {
			ExifInterface exif = new ExifInterface(file.getPath());
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
			exif.saveAttributes();
		}
		return file;
	}

	/** Width and height of a Base64 image. */
	protected static List<Integer> size(Object base64) {
		// DEFAULT decoding also accepts NO_WRAP output.
		byte[] bytes = Base64.decode((String) base64, Base64.DEFAULT);
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		return Arrays.asList(bitmap.getWidth(), bitmap.getHeight());
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void idle(long millis) {
		// Advances the clock, so messages posted with a delay of up to millis also run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
