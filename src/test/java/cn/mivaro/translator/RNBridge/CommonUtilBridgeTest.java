/*
 * Tests the assorted calls of CommonUtilBridge as JS makes them. It covers the device id, the
 * clipboard, the full-screen text page, the old pay mark in the data preferences, toasts,
 * analytics setup, store links, saving a business card image after storage permission, and
 * rotating a picked image by its EXIF orientation. Results arrive in the shared received list in
 * call order.
 */
package cn.mivaro.translator.RNBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.widget.TextView;

import cn.mivaro.translator.R;
import cn.mivaro.translator.business.translate.activity.FullScreenActivity;

import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilBridgeTest extends BridgeTestBase {

	private CommonUtilBridge bridge() {
		return module("CommonUtilBridge");
	}

	@Test
	public void deviceIdClipboardBigTextPayMarkToastAndUmeng() {
		bridge().getUUID(promise());
		// A second call must resolve the same id, so the id stays stable across calls.
		bridge().getUUID(promise());
		assertNotNull(received.get(0));
		assertEquals(received.get(0), received.get(1));

		bridge().copyToPasteboard("[en] hello");
		ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("[en] hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		bridge().showBigTextLabel("[en] hello");
		// The page is built from the intent the bridge started, so its extras reach
		// FullScreenActivity exactly as the bridge set them.
		FullScreenActivity page = Robolectric.buildActivity(FullScreenActivity.class, shadowOf(app()).getNextStartedActivity()).setup().get();
		assertEquals("[en] hello", ((TextView) page.findViewById(R.id.tv_translate_page_fs_translation)).getText().toString());

		SharedPreferences data = app().getSharedPreferences("data", Context.MODE_PRIVATE);
		// Cleared so the four pay mark results start at index 0.
		received.clear();
		bridge().getOldPayMark(promise());
		data.edit().putString("rewarded", "0").commit();
		bridge().getOldPayMark(promise());
		data.edit().putString("rewarded", "1").commit();
		bridge().getOldPayMark(promise());
		bridge().cleanOldPayMark();
		bridge().getOldPayMark(promise());
		// A missing key and 0 both read as false and 1 reads as true; cleanOldPayMark removes the
		// key, so it reads false again.
		assertEquals(Arrays.asList(false, false, true, false), received);
		assertFalse(data.contains("rewarded"));

		bridge().showTopToast("已复制");
		assertEquals("已复制", ShadowToast.getTextOfLatestToast());

		bridge().initUmeng();
		assertTrue(UMConfigure.getInitStatus());
	}

	@Test
	public void storePagesOrToastWithoutStore() {
		bridge().starApp();
		assertStorePage("cn.mivaro.translator");
		bridge().downloadXYZ();
		assertStorePage("com.focustech.xyz");
		bridge().downloadLvXX();
		assertStorePage("com.focustech.suitcase");

		// With checkActivities on, intents that no installed activity handles are refused, so the
		// market intent fails and the bridge shows a toast.
		shadowOf(app()).checkActivities(true);
		bridge().downloadXYZ();
		assertEquals("您的手机没有安装Android应用市场", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void businessCardSavedToGalleryAfterStoragePermission() {
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		bridge().saveStaffImg();
		// Without storage permission nothing is written yet; the bridge asks with code 300 and
		// saves only after the grant.
		assertEquals(300, shadowOf(activity).getLastRequestedPermission().requestCode);
		assertFalse(pictures.exists() && pictures.list().length > 0);

		answerPermissionRequest(PackageManager.PERMISSION_GRANTED);
		File[] saved = pictures.listFiles();
		assertEquals(1, saved.length);
		// The saved file is announced to the media scanner so that the gallery lists it.
		Intent scan = shadowOf(app()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(saved[0]), scan.getData());
	}

	@Test
	public void turnOnPicImageRotatesOnlyRotatedFiles() throws Exception {
		File plain = jpeg("plain.jpg", null);
		File rotated = jpeg("rotated.jpg", "6");
		// Both calls get the plain file's bytes as Base64; only the Uri differs, and it alone
		// decides the rotation.
		String base64 = Base64.encodeToString(Files.readAllBytes(plain.toPath()), Base64.NO_WRAP);

		bridge().turnOnPicImage(base64, Uri.fromFile(plain).toString(), callback);
		bridge().turnOnPicImage(base64, Uri.fromFile(rotated).toString(), callback);
		// With no EXIF orientation the input comes back unchanged; orientation 6 turns the 40x20
		// image into 20x40.
		assertEquals(base64, received.get(0));
		assertEquals(Arrays.asList(20, 40), size(received.get(1)));
	}

	private static void assertStorePage(String packageName) {
		// Each store call must open a market details page for the given package name.
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("market://details?id=" + packageName), intent.getData());
	}
}
