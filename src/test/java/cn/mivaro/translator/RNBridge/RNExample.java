/*
 * Calls every bridge module in turn the way the JS side would, printing what each callback or
 * promise receives. Between calls it acts out the host's part: building the activities the app
 * started, granting the permissions asked for, delivering the picker's activity result, putting
 * the speech input and recorded AMR file in place, and advancing looper time. It checks nothing,
 * so the printed lines are its whole output. It relies on the base class for the running activity,
 * the module map, looper idling and the test JPEG files.
 */
package cn.mivaro.translator.RNBridge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.widget.TextView;

import cn.mivaro.translator.MainActivity;
import cn.mivaro.translator.R;
import cn.mivaro.translator.business.translate.activity.FullScreenActivity;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The README's example (not in the normal test run): calls the modules as JS would and prints
 * what the callbacks and promises receive.
 */
@RunWith(RobolectricTestRunner.class)
public class RNExample extends BridgeTestBase {

	private static void print(String line) {
		System.out.println(line);
	}

	/**
	 * Non-strings, and strings shorter than 40 characters, are printed as they are. Longer strings
	 * are treated as Base64 and summed up rather than printed, so image and audio payloads do not
	 * flood the output.
	 */
	private static String show(Object value) {
		if (!(value instanceof String) || ((String) value).length() < 40) return String.valueOf(value);
		byte[] data = Base64.decode((String) value, Base64.DEFAULT);
		// JPEG data starts with the byte 0xFF, so that first byte tells a Base64 photo from any
		// other Base64 payload.
		return data[0] == (byte) 0xFF ? "Base64 JPEG " + size(value) : "Base64 of " + data.length + " bytes";
	}

	/**
	 * The returned Callback prints the call's label and only its first argument.
	 */
	private static Callback js(String call) {
		return args -> print("  " + call + " -> callback(" + show(args[0]) + ")");
	}

	private static Promise jsPromise(String call) {
		// The promise gets a resolve callback and no reject callback, so only resolutions are
		// printed.
		return new PromiseImpl(args -> print("  " + call + " -> promise resolves " + show(args[0])), null);
	}

	/**
	 * Answers the latest permission request as the user would.
	 */
	private void userGrantsPermissions() {
		String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
		print("  (asks for " + Arrays.toString(asked) + ": the user allows)");
		// A new int array is all zeros, and zero is PackageManager.PERMISSION_GRANTED, so every
		// permission asked for is reported as granted.
		int[] granted = new int[asked.length];
		answerPermissionRequest(granted);
	}

	@Test
	public void example() throws Exception {
		// Checks that the static MainActivity accessor returns the activity held by the base
		// class, then lists the registered module names.
		print("MainActivity running: " + (MainActivity.getMainActivity() == activity) + "; modules " + modules.keySet());

		print("CommonUtilBridge");
		CommonUtilBridge common = module("CommonUtilBridge");
		common.getUUID(jsPromise("getUUID()"));
		common.showBigTextLabel("[en] Good morning");
		// Robolectric only records started activities, so FullScreenActivity is built from the
		// recorded intent before its label can be read.
		FullScreenActivity page = Robolectric.buildActivity(FullScreenActivity.class, shadowOf(app()).getNextStartedActivity()).setup().get();
		print("  showBigTextLabel(\"[en] Good morning\") -> full screen page shows: "
				+ ((TextView) page.findViewById(R.id.tv_translate_page_fs_translation)).getText());
		common.downloadXYZ();
		// downloadXYZ only starts an activity, so the data URI of that intent is what gets
		// printed.
		print("  downloadXYZ() -> opens " + shadowOf(app()).getNextStartedActivity().getData());
		common.saveStaffImg();
		// saveStaffImg asks for permissions first. The gallery is listed only after they are
		// granted, so that the saved image can appear in the listing.
		userGrantsPermissions();
		print("  saveStaffImg() -> gallery: " + Arrays.toString(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).list()));
		// The turned photo is used twice: by URI in turnOnPicImage, and again as the file the user
		// picks from the camera roll.
		File rotated = jpeg("photo.jpg", "6");
		// NO_WRAP keeps the Base64 on one line, as a JS string would hold it.
		String photo = Base64.encodeToString(Files.readAllBytes(jpeg("plain.jpg", null).toPath()), Base64.NO_WRAP);
		common.turnOnPicImage(photo, Uri.fromFile(rotated).toString(), js("turnOnPicImage(" + show(photo) + ", photo turned 90°)"));
		common.getOldPayMark(jsPromise("getOldPayMark()"));
		common.initUmeng();
		// getInitStatus is read right after initUmeng to show that initialisation took effect.
		print("  initUmeng() -> umeng initialised: " + UMConfigure.getInitStatus());

		print("CameraRollBridge");
		// The explicit type argument lets the generic module() result be used directly, without a
		// local variable.
		this.<CameraRollBridge>module("CameraRollBridge").pickPicFromCameraRoll(js("pickPicFromCameraRoll(cb)"));
		print("  (opens " + shadowOf(activity).getNextStartedActivityForResult().intent + "; the user picks the turned photo)");
		// The picker's answer is delivered through the React context as onActivityResult with
		// request code 101 and RESULT_OK, carrying the turned photo's URI. The bridge's callback
		// prints at this point.
		reactContext.onActivityResult(activity, 101, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(rotated)));

		print("IFlyListenBridge");
		IFlyListenBridge iFlyListen = module("IFlyListenBridge");
		iFlyListen.requestRecordAuth(js("requestRecordAuth(cb)"));
		userGrantsPermissions();
		File speech = new File(app().getCacheDir(), "speech.txt");
		Files.write(speech.toPath(), "今天天气很好".getBytes(StandardCharsets.UTF_8));
		// The speech input path is passed as a system property. It is set only around startListen
		// and the idle that follows, then cleared so that later steps do not see it.
		System.setProperty("speech.input", speech.getPath());
		print("  (the user says: 今天天气很好)");
		iFlyListen.startListen("zh_cn", js("startListen(\"zh_cn\", cb)"));
		// Runs the looper until it is quiet, so the recognition result reaches the callback before
		// the next module starts.
		idle();
		System.clearProperty("speech.input");

		print("GoogleListenBridge");
		GoogleListenBridge googleListen = module("GoogleListenBridge");
		googleListen.requestRecordAuth(js("requestRecordAuth(cb)"));
		googleListen.startListen(js("startListen(cb)"));
		// Arrays.copyOf pads the six-byte AMR header with zeros up to 1200 bytes.
		byte[] amr = Arrays.copyOf("#!AMR\n".getBytes(StandardCharsets.US_ASCII), 1200);
		print("  (the microphone records " + amr.length + " bytes of AMR; endListen())");
		// Stands for the microphone's recording: the file is put in place before endListen is
		// called.
		Files.write(new File(Environment.getExternalStorageDirectory() + "/test/media_record.amr").toPath(), amr);
		googleListen.endListen();

		print("GooglePlayBridge");
		// Gives the clip a length of 1000 ms, so idle(1000) reaches its end and the completion
		// callback prints.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		this.<GooglePlayBridge>module("GooglePlayBridge").playWithData(Base64.encodeToString(amr, Base64.NO_WRAP), js("playWithData(Base64 AMR, cb)"));
		print("  (plays for 1 s)");
		idle(1000);

		print("iFlyPlayBridge");
		this.<IFlyPlayBridge>module("iFlyPlayBridge").play("Good morning", "xiaoyan", js("play(\"Good morning\", \"xiaoyan\", cb)"));
		// Idles until the looper is quiet, so the spoken text's completion reaches the callback.
		idle();
	}
}
