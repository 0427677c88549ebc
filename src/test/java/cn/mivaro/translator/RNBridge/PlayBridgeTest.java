/*
 * Tests the two playback bridges. GooglePlayBridge is given Base64 AMR, writes the decoded clip to
 * a file and plays it. iFlyPlayBridge is given text and a voice to speak. Before each test, every
 * clip is given a fixed length. Each idle(ms) call then moves playback forward by a known amount,
 * so the tests can check exactly when completion reaches the shared callback, which clips report
 * nothing, and when the clip file is removed.
 */
package cn.mivaro.translator.RNBridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.util.Base64;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class PlayBridgeTest extends BridgeTestBase {
	/**
	 * Only the bytes matter: the first test compares the written file with them byte for byte, and
	 * the player shadow never decodes them.
	 */
	private static final byte[] AMR = "#!AMR\n speech".getBytes(StandardCharsets.UTF_8);
	/**
	 * Where the decoded clip is expected to be written. The tests check that it holds the clip
	 * right after playWithData, and that it is gone after completion or stopPlay.
	 */
	private final File playing = new File(Environment.getExternalStorageDirectory() + "/test/temp.amr");

	/**
	 * Runs before each test. MediaInfo(1000, 0) gives every data source a length of 1000 ms and a
	 * preparation delay of 0 ms, so looper time alone decides when a clip ends.
	 */
	@Before
	public void audioLastsOneSecond() {
		// the audio device's part: every clip plays for one second
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	@Test
	public void googlePlaysBase64AmrAndReportsCompletion() throws Exception {
		GooglePlayBridge bridge = module("GooglePlayBridge");
		bridge.playWithData(Base64.encodeToString(AMR, Base64.NO_WRAP), callback);
		// The decoded bytes are already on disk before any looper time has passed, so the file is
		// written during the playWithData call itself.
		assertArrayEquals(AMR, Files.readAllBytes(playing.toPath()));
		// At 500 ms the 1000 ms clip is still playing, so nothing has been reported yet.
		idle(500);
		assertTrue(received.isEmpty());
		// 500 + 600 = 1100 ms, which is past the clip's end, so exactly one true has been
		// reported.
		idle(600);
		assertEquals(Arrays.asList(true), received);
		// Completion also deletes the temporary clip file.
		assertFalse(playing.exists());
	}

	@Test
	public void googleNextClipReleasesThePlayingOneAndReportsOnce() {
		GooglePlayBridge bridge = module("GooglePlayBridge");
		bridge.playWithData(Base64.encodeToString(AMR, Base64.NO_WRAP), callback);
		idle(300);
		// The second clip starts at 300 ms, while the first is still playing.
		bridge.playWithData(Base64.encodeToString(AMR, Base64.NO_WRAP), callback);
		// Now at 1200 ms: the first clip would have ended at 1000 ms, but it was released when the
		// second clip started, so it reports nothing. The second clip ends at 1300 ms.
		idle(900);
		assertTrue(received.isEmpty());
		// At 1400 ms the second clip has ended, so there is a single true, which belongs to the
		// second clip only.
		idle(200);
		assertEquals(Arrays.asList(true), received);
	}

	@Test
	public void googleIgnoresEmptyDataAndStopPlayEndsWithoutCompletion() {
		GooglePlayBridge bridge = module("GooglePlayBridge");
		// Empty data writes no file and starts nothing.
		bridge.playWithData("", callback);
		assertFalse(playing.exists());

		bridge.playWithData(Base64.encodeToString(AMR, Base64.NO_WRAP), callback);
		idle(300);
		// Stopped at 300 ms. The following 2000 ms run well past the 1000 ms end, yet stopPlay
		// leaves no completion to report, and it removes the file.
		bridge.stopPlay();
		idle(2000);
		assertTrue(received.isEmpty());
		assertFalse(playing.exists());
	}

	@Test
	public void iFlySpeaksTextAndReportsCompletionButNotAfterStop() {
		IFlyPlayBridge bridge = module("iFlyPlayBridge");
		// Calling stop before anything has been played must not throw.
		bridge.stop();
		// Empty text adds nothing to received; only the "Good morning" utterance accounts for the
		// single true.
		bridge.play("", "xiaoyan", callback);
		bridge.play("Good morning", "xiaoyan", callback);
		idle();
		assertEquals(Arrays.asList(true), received);

		bridge.play("Good night", "xiaoyan", callback);
		// Stopping before the looper runs cancels the utterance, so its completion never arrives
		// and the count stays at one.
		bridge.stop();
		idle();
		assertEquals(1, received.size());
	}
}
