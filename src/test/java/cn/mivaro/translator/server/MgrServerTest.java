/*
 * Runs the app's server-backed screens against the test server: the splash image with its link and
 * validity dates, feedback sending, and the update check with its download. Tests that need
 * different answers point the server at a temporary data folder through the stubs.server.data
 * property, which defaultData clears after each test. No-network paths are reached by calling
 * serverDown in the middle of a test, and the base class's own teardown then finds the server
 * already null and skips stopping it. Results are read back from shared preferences, toasts,
 * dialogs, started Intents and the shadow DownloadManager.
 */
package cn.mivaro.translator.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import cn.mivaro.translator.R;
import cn.mivaro.translator.business.Jump.InsuranceWebViewActivity;
import cn.mivaro.translator.business.load.activity.NewLoadActivity;
import cn.mivaro.translator.business.load.constant.Constant;
import cn.mivaro.translator.business.setting.activity.AboutUsActivity;
import cn.mivaro.translator.business.setting.activity.AdviseSuiteCase;
import cn.mivaro.translator.service.DownLoadService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MgrServerTest extends ServerTestBase {

	@After
	public void defaultData() {
		System.clearProperty("stubs.server.data");
	}

	/** Serves one data file of its own; the rest of the data folder is not needed by the test. */
	private static void serveData(String name, String json) throws Exception {
		// Each call makes a new temporary folder, so files served by an earlier call are not
		// visible.
		Path dir = Files.createTempDirectory("stub-data");
		Files.write(dir.resolve(name), json.getBytes(StandardCharsets.UTF_8));
		System.setProperty("stubs.server.data", dir.toString());
	}

	private static SharedPreferences splashPrefs() {
		// The splash keeps its link, dates and cached image path in the preferences file named by
		// this constant.
		return app().getSharedPreferences(Constant.STORE_WELCOME_IMAGE_URI_TAG, Context.MODE_PRIVATE);
	}

	@Test
	public void splashDownloadsShowsAndCachesTheImageAndOpensItsLink() throws Exception {
		NewLoadActivity first = Robolectric.buildActivity(NewLoadActivity.class).setup().get();
		// The checks below run as soon as the service has started, so the link and dates must
		// already be stored by then; they are the values from the default data folder.
		await(() -> shadowOf(app()).peekNextStartedService() != null);
		SharedPreferences sp = splashPrefs();
		assertEquals("http://m.insurance.example/", sp.getString(Constant.STORE_WELCOME_IMAGE_LINK, ""));
		assertEquals("2020-01-01", sp.getString(Constant.STORE_WELCOME_IMAGE_START_TIME, ""));
		assertEquals("2099-12-31", sp.getString(Constant.STORE_WELCOME_IMAGE_END_TIME, ""));

		// the host's part: run the service the splash started
		Intent download = shadowOf(app()).getNextStartedService();
		// getNextStartedService also takes the Intent off the queue; it must name DownLoadService,
		// and it is then replayed into a service built by hand with start id 1.
		assertEquals(DownLoadService.class.getName(), download.getComponent().getClassName());
		Robolectric.buildService(DownLoadService.class, download).create().startCommand(0, 1);
		ImageView image = (ImageView) first.findViewById(R.id.loading_page_iv);
		await(() -> image.getDrawable() instanceof BitmapDrawable);
		assertEquals(View.VISIBLE, image.getVisibility());
		// The stored path must end in welcome.png and hold the same bytes as the data folder's
		// picture.
		File saved = new File(sp.getString(Constant.STORE_WELCOME_IMAGE_URI, ""));
		assertEquals("welcome.png", saved.getName());
		assertTrue(Arrays.equals(Files.readAllBytes(Path.of("stubs/server/data/pics/welcome.png")), Files.readAllBytes(saved.toPath())));

		// next start: the cached image shows at once; a tap opens the link
		NewLoadActivity next = Robolectric.buildActivity(NewLoadActivity.class).setup().get();
		ImageView cached = (ImageView) next.findViewById(R.id.loading_page_iv);
		// On the second start the cached image shows without waiting, and the default placeholder
		// is hidden.
		assertTrue(cached.getDrawable() instanceof BitmapDrawable);
		assertEquals(View.GONE, next.findViewById(R.id.iv_loading_default).getVisibility());
		// Draining the queue of started activities leaves it empty, so the next entry read is the
		// one the tap starts.
		while (shadowOf(app()).getNextStartedActivity() != null) {
			// the splashes' countdowns may have opened the translate screen
		}
		cached.performClick();
		Intent web = shadowOf(app()).getNextStartedActivity();
		assertEquals(InsuranceWebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://m.insurance.example/", web.getStringExtra(InsuranceWebViewActivity.WEBVIEW_URL_KEY));
		// The tap finishes the splash and passes the stored link as the URL extra; building the
		// web page activity loads exactly that URL.
		assertTrue(next.isFinishing());
		WebView page = Robolectric.buildActivity(InsuranceWebViewActivity.class, web).setup().get().findViewById(R.id.insurance_webview_page_webview);
		assertEquals("http://m.insurance.example/", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void invalidSplashClearsStoredLinkAndDates() throws Exception {
		// With validate set to false, the link and dates preset below must be removed.
		serveData("loading_pic.json", "{\"picInfos\":[{\"url\":\"/pics/a.png\"},{\"url\":\"/pics/a.png\"},{\"url\":\"/pics/a.png\"}],"
				+ "\"link\":\"http://m.insurance.example/\",\"validate\":false}");
		splashPrefs().edit().putString(Constant.STORE_WELCOME_IMAGE_LINK, "http://old.example/")
				.putString(Constant.STORE_WELCOME_IMAGE_START_TIME, "2020-01-01")
				.putString(Constant.STORE_WELCOME_IMAGE_END_TIME, "2099-12-31").commit();
		Robolectric.buildActivity(NewLoadActivity.class).setup();
		// Once the link key is gone, the date keys must be gone too, and no download service may
		// have started.
		await(() -> !splashPrefs().contains(Constant.STORE_WELCOME_IMAGE_LINK));
		assertFalse(splashPrefs().contains(Constant.STORE_WELCOME_IMAGE_START_TIME));
		assertFalse(splashPrefs().contains(Constant.STORE_WELCOME_IMAGE_END_TIME));
		assertNull(shadowOf(app()).getNextStartedService());
	}

	private static AdviseSuiteCase sendFeedback(String text) {
		AdviseSuiteCase advise = Robolectric.buildActivity(AdviseSuiteCase.class).setup().get();
		((EditText) advise.findViewById(R.id.advise_suitcase_feedback_email_et)).setText("me+tag@example.com");
		((EditText) advise.findViewById(R.id.advise_suitcase_feedback_content_et)).setText(text);
		// The public title action field is pressed to send the filled-in form.
		advise.suitcase_title_second_right_action.performClick();
		return advise;
	}

	private static void awaitToast(int text) throws InterruptedException {
		String expected = app().getString(text);
		try {
			// On timeout the AssertionError is replaced by one naming the latest toast, so a
			// failure shows which message appeared instead.
			await(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
		} catch (AssertionError e) {
			throw new AssertionError("latest toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void feedbackIsSentThenTheScreenCloses() throws Exception {
		AdviseSuiteCase advise = sendFeedback("翻译很准 & 快");
		awaitToast(R.string.advise_suitcase_feedback_succ);
		assertTrue(advise.isFinishing());
		// The server records each submission as the email and the text joined by the two
		// characters "/n", so a single entry proves one request carrying both fields.
		assertEquals(Arrays.asList("me+tag@example.com/n翻译很准 & 快"), server.feedback());
	}

	@Test
	public void feedbackFailureCodeClosesAndNoNetworkStays() throws Exception {
		AdviseSuiteCase advise = sendFeedback(" "); // the server answers 0 for blank text
		awaitToast(R.string.advise_suitcase_feedback_fail);
		// A failure code from the server also closes the screen.
		assertTrue(advise.isFinishing());

		// With the server stopped, the request cannot connect, which shows the no-internet toast
		// and keeps the screen open.
		serverDown();
		advise = sendFeedback("好用");
		awaitToast(R.string.advise_suitcase_no_internet);
		assertFalse(advise.isFinishing());
	}

	private static void checkUpdate() {
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		about.findViewById(R.id.about_us_page_check_update_rl).performClick();
	}

	@Test
	public void updateDialogEnqueuesTheDownloadAndStoresItsId() throws Exception {
		checkUpdate(); // the app is 1.0.0, the server's latest 2.0.0
		// ProgressDialog is a subclass of AlertDialog and can be the latest dialog while the check
		// runs, so the wait skips it until the update dialog appears.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// The id is read from the downloadcomplete preferences, with -1 when none was stored, and
		// must match a request enqueued on the shadow DownloadManager for the upgrade URL.
		long id = app().getSharedPreferences("downloadcomplete", 0).getLong("selfUpdateID", -1L);
		DownloadManager dm = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals("http://mgr.translator.example/apk/translator.apk", shadowOf(shadowOf(dm).getRequest(id)).getUri().toString());
	}

	@Test
	public void noUpdateAndNoNetworkShowTheirToasts() throws Exception {
		// A latest version equal to the app's own 1.0.0 gives the no-update toast.
		serveData("update.json", "{\"latestVersion\":\"1.0.0\",\"remarksUpdate\":\"\",\"upgradeUrl\":\"http://mgr.translator.example/apk/translator.apk\"}");
		checkUpdate();
		awaitToast(R.string.about_us_no_update);

		// Stopping the server turns the same check into the no-internet toast.
		serverDown();
		checkUpdate();
		awaitToast(R.string.update_not_internet);
	}
}
