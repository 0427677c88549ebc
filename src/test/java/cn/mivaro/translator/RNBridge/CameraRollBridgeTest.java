/*
 * Tests the gallery pick of CameraRollBridge. When storage permission is missing the bridge asks
 * for it with code 300, then opens an image picker with request code 101. The returned media Uri
 * is resolved to a file path through a test content provider, and the image reaches the JS
 * callback turned upright.
 */
package cn.mivaro.translator.RNBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class CameraRollBridgeTest extends BridgeTestBase {

	/** The media provider, as far as the gallery's answer needs it: the file path of an image. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Set by the test before the provider is registered; every query answers with this path as
		 * its single row.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The one value fills the requested column, so this only works for a single-column
			// projection; MatrixCursor rejects a row of another length.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[]{path});
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private CameraRollBridge bridge() {
		return module("CameraRollBridge");
	}

	private IntentForResult galleryOpened() {
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// 101 is the gallery request code; the activity result later in the test is delivered
		// under it.
		assertEquals(101, started.requestCode);
		assertEquals(Intent.ACTION_PICK, started.intent.getAction());
		assertEquals("image/*", started.intent.getType());
		return started;
	}

	@Test
	public void pickAsksPermissionOpensGalleryAndReturnsUprightImage() throws Exception {
		// another module asked for storage first (refused) and so took the permission results
		this.<GooglePlayBridge>module("GooglePlayBridge").requestRecordAuth(callback);
		answerPermissionRequest(PackageManager.PERMISSION_DENIED);
		bridge().pickPicFromCameraRoll(callback);
		// The bridge's own request, code 300, is now the last one, after the refused request from
		// GooglePlayBridge.
		assertEquals(300, shadowOf(activity).getLastRequestedPermission().requestCode);

		answerPermissionRequest(PackageManager.PERMISSION_GRANTED);
		galleryOpened();
		// the gallery answers with a media Uri, whose file path the media provider knows
		MediaProvider.path = jpeg("picked.jpg", "6").getPath();
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		Intent picked = new Intent().setData(Uri.parse("content://media/external/images/media/7"));
		reactContext.onActivityResult(activity, 101, Activity.RESULT_OK, picked);
		// The 40x20 JPEG tagged with EXIF orientation 6 comes back as 20x40, so the bridge rotated
		// it by 90 degrees.
		assertEquals(Arrays.asList(20, 40), size(received.get(0)));
	}

	@Test
	public void withPermissionGalleryOpensAtOnceAndBackingOutCallsNothing() {
		shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		bridge().pickPicFromCameraRoll(callback);
		assertNull(shadowOf(activity).getLastRequestedPermission());
		galleryOpened();

		// A cancelled pick has no data, and the callback must not fire.
		reactContext.onActivityResult(activity, 101, Activity.RESULT_CANCELED, null);
		assertTrue(received.isEmpty());
	}
}
