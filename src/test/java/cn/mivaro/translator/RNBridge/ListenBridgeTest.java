/*
 * Tests the two listen bridges as JS calls them. It covers the record permission flow, with its
 * settings dialog after a permanent refusal, GoogleListenBridge's AMR recording returned as
 * Base64, and IFlyListenBridge's recognized text, including chunked results. Two MediaRecorder
 * shadows model device failures: stop throws when no audio arrived, or start throws when the
 * microphone is busy. In both cases exactly one empty result must reach JS.
 */
package cn.mivaro.translator.RNBridge;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.util.Base64;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.mivaro.translator.ListenModule.ListenByIfly;

import com.facebook.react.bridge.Callback;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ListenBridgeTest extends BridgeTestBase {

	/** The device's recorder: stopped right after start, before any audio came in, it throws. */
	@Implements(MediaRecorder.class)
	public static class ShadowRecorderWithoutAudio extends ShadowMediaRecorder {
		@Implementation
		protected void stop() {
			// Throws the way a real recorder does when it is stopped before any audio came in.
			throw new RuntimeException("stop failed.");
		}
	}

	/** The device's recorder while another app holds the microphone: start() throws. */
	@Implements(MediaRecorder.class)
	public static class ShadowBusyMicrophone extends ShadowMediaRecorder {
		@Implementation
		protected void start() {
			// Throws the way a real recorder does when it is started while another app holds the
			// microphone.
			throw new IllegalStateException("start failed.");
		}
	}

	@After
	public void clearSpeechInput() {
		// Only the iFly test sets this property; clearing it keeps it from reaching later tests.
		System.clearProperty("speech.input");
	}

	@Test
	public void recordAuthTrueWhenGrantedFalseAndSettingsDialogAfterDontAskAgain() {
		// Both bridges share the same permission flow, so the same steps run against each.
		List<Consumer<Callback>> bridges = Arrays.asList(this.<GoogleListenBridge>module("GoogleListenBridge")::requestRecordAuth,
				this.<IFlyListenBridge>module("IFlyListenBridge")::requestRecordAuth);
		for (Consumer<Callback> requestRecordAuth : bridges) {
			received.clear();
			requestRecordAuth.accept(callback);
			// 200 is the permission request code both bridges use.
			assertEquals(200, shadowOf(activity).getLastRequestedPermission().requestCode);
			// microphone refused with "don't ask again": no rationale may be shown any more
			answerPermissionRequest(PERMISSION_GRANTED, PERMISSION_DENIED);
			// The refusal answers JS with false once, before any dialog is clicked.
			assertEquals(Arrays.asList(false), received);
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			assertEquals("需要\"麦克风\"权限，开启后可使用[语音翻译]功能", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
			// The positive button opens this app's details page in system settings and closes the
			// dialog.
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			Intent settings = shadowOf(activity).getNextStartedActivity();
			assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
			assertEquals(Uri.parse("package:cn.mivaro.translator"), settings.getData());
			assertFalse(dialog.isShowing());

			requestRecordAuth.accept(callback);
			answerPermissionRequest(PERMISSION_GRANTED, PERMISSION_GRANTED);
			assertEquals(Arrays.asList(false, true), received);
			// Revoked at the end of each pass so that the next bridge starts without the
			// microphone permission.
			shadowOf(app()).denyPermissions(Manifest.permission.RECORD_AUDIO);
		}
	}

	@Test
	public void googleRecordingComesBackAsBase64OnEndListen() throws Exception {
		GoogleListenBridge bridge = module("GoogleListenBridge");
		bridge.startListen(callback);
		// the microphone's part: the recorder writes the AMR file while recording
		File recording = new File(Environment.getExternalStorageDirectory() + "/test/media_record.amr");
		byte[] amr = "#!AMR\n recorded".getBytes(StandardCharsets.UTF_8);
		Files.write(recording.toPath(), amr);
		bridge.endListen();
		// endListen hands back the file's bytes as unwrapped Base64 and deletes the file.
		assertEquals(Arrays.asList(Base64.encodeToString(amr, Base64.NO_WRAP)), received);
		assertFalse(recording.exists());

		// A second endListen with no recording in progress adds nothing.
		bridge.endListen();
		assertEquals(1, received.size());
	}

	@Test
	public void iFlyHandsBackTheRecognizedText() throws Exception {
		File speech = new File(app().getCacheDir(), "speech.txt");
		Files.write(speech.toPath(), "今天天气很好".getBytes(StandardCharsets.UTF_8));
		// The expected recognized text equals this file's content.
		System.setProperty("speech.input", speech.getPath());
		shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
		IFlyListenBridge bridge = module("IFlyListenBridge");
		// Both permissions are already granted, so requestRecordAuth answers true at once; that is
		// the first item received.
		bridge.requestRecordAuth(callback);
		bridge.startListen("zh_cn", callback);
		// Runs the work the bridge posted to the main looper before endListen is called.
		idle();
		bridge.endListen();
		assertEquals(Arrays.asList(true, "今天天气很好"), received);
	}

	@Test
	@Config(shadows = ShadowRecorderWithoutAudio.class)
	public void googleEndListenRightAfterStartGivesOneEmptyResult() {
		GoogleListenBridge bridge = module("GoogleListenBridge");
		bridge.startListen(callback);
		bridge.endListen();
		// The failed stop still ends in a single callback, with an empty string.
		assertEquals(Arrays.asList(""), received);
	}

	@Test
	@Config(shadows = ShadowBusyMicrophone.class)
	public void googleBusyMicrophoneGivesOneEmptyResult() {
		GoogleListenBridge bridge = module("GoogleListenBridge");
		bridge.startListen(callback);
		bridge.endListen();
		assertEquals(Arrays.asList(""), received);
	}

	@Test
	public void iFlyJoinsTheChunksOfALongerUtterance() {
		this.<IFlyListenBridge>module("IFlyListenBridge").startListen("zh_cn", callback);
		// the engine's part: a longer utterance comes back in chunks, the last one marked
		RecognizerListener engine = ReflectionHelpers.getField(ListenByIfly.shareInstance(), "mRecognizerListener");
		engine.onResult(ReflectionHelpers.callConstructor(RecognizerResult.class, ReflectionHelpers.ClassParameter.from(String.class, "今天天气很好，")), false);
		// Only the chunk flagged as last fires the callback, with all chunks joined in order.
		engine.onResult(ReflectionHelpers.callConstructor(RecognizerResult.class, ReflectionHelpers.ClassParameter.from(String.class, "我们去公园吧。")), true);
		assertEquals(Arrays.asList("今天天气很好，我们去公园吧。"), received);
	}
}
