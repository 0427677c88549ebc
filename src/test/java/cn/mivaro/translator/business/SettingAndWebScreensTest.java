/*
 * Tests the About screen and the pages it opens, the companion apk download with the install that
 * follows DOWNLOAD_COMPLETE, DownLoadService's restart without an intent, and the in-app web page
 * screen. Robolectric records started activities instead of starting them, so the tests take each
 * recorded intent and build the target activity from it. The host's part is played through
 * shadows: setting a download's final status, broadcasting its completion, and marking a web page
 * load as finished. Offline requests fail, and the tests expect that outcome.
 */
package cn.mivaro.translator.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import cn.mivaro.translator.AppTestBase;
import cn.mivaro.translator.R;
import cn.mivaro.translator.business.Jump.InsuranceWebViewActivity;
import cn.mivaro.translator.business.setting.activity.AboutUsActivity;
import cn.mivaro.translator.business.setting.activity.AdviseSuiteCase;
import cn.mivaro.translator.business.setting.activity.UserProtocol;
import cn.mivaro.translator.business.translate.activity.TranslateActivity;
import cn.mivaro.translator.service.DownLoadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The About screen with its pages, the apk download and install, and the web page screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingAndWebScreensTest extends AppTestBase {

	private static void idle() {
		// Runs every main-looper task that is due now, so posted work and broadcast receivers
		// finish before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent nextStarted() {
		// Takes the oldest activity intent Robolectric recorded and removes it from the queue; it
		// returns null when nothing was started.
		return shadowOf(app()).getNextStartedActivity();
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void aboutShowsVersionOpensProtocolAndFeedback() throws Exception {
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		assertEquals("关于我们", text(about, R.id.suitcase_title_txt_id));
		assertEquals("语音翻译官1.0.0", text(about, R.id.about_us_page_app_level_tv));

		about.findViewById(R.id.about_us_page_about_us).performClick();
		// Building UserProtocol from the recorded intent confirms that the click started it.
		UserProtocol protocol = Robolectric.buildActivity(UserProtocol.class, nextStarted()).setup().get();
		assertEquals("用户协议", text(protocol, R.id.suitcase_title_txt_id));

		about.findViewById(R.id.about_us_feedback).performClick();
		AdviseSuiteCase advise = Robolectric.buildActivity(AdviseSuiteCase.class, nextStarted()).setup().get();
		// The send action in the title bar is shown from the start but stays disabled while the
		// feedback field is empty. The checks below type, clear and type again to see it follow
		// the text.
		View send = advise.suitcase_title_second_right_action;
		assertEquals(View.VISIBLE, send.getVisibility());
		assertFalse(send.isEnabled());
		EditText feedback = (EditText) advise.findViewById(R.id.advise_suitcase_feedback_content_et);
		feedback.setText("很好用");
		assertTrue(send.isEnabled());
		feedback.setText("");
		assertFalse(send.isEnabled());
		feedback.setText("很好用");
		// the tap starts sending: the waiting dialog shows until the (offline: failed) reply
		send.performClick();
		android.app.Dialog waiting = ShadowDialog.getLatestDialog();
		assertTrue(waiting instanceof ProgressDialog);
		// await comes from the base class and polls until the waiting dialog is dismissed after
		// the failed reply.
		await(() -> !waiting.isShowing());
	}

	@Test
	public void companionApkIsEnqueuedOnceAndInstalledOnlyForStoredIds() {
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		DownloadManager dm = (DownloadManager) about.getSystemService(Context.DOWNLOAD_SERVICE);
		// The first tap enqueues the companion apk and shows a toast.
		about.findViewById(R.id.about_us_download).performClick();
		assertEquals("开始下载旅行箱...", ShadowToast.getTextOfLatestToast());
		assertEquals(1, shadowOf(dm).getRequestCount());
		// The second tap finds the download already recorded, so it shows a different toast and
		// enqueues nothing; the request count stays at 1.
		about.findViewById(R.id.about_us_download).performClick();
		assertEquals("旅行箱已下载...", ShadowToast.getTextOfLatestToast());
		assertEquals(1, shadowOf(dm).getRequestCount());

		// The companion download id that the app stored under suitecaseID in the downloadcomplete
		// preferences, or -1 if it stored none.
		long suitcaseId = app().getSharedPreferences("downloadcomplete", 0).getLong("suitecaseID", -1L);
		// the app's own update download (UpdateAppUtils) is stored next to it
		long updateId = dm.enqueue(new DownloadManager.Request(Uri.parse("http://mgr.translator.example/apk/translator.apk")));
		// commit writes the id synchronously, so the completion receiver can read it right away.
		app().getSharedPreferences("downloadcomplete", 0).edit().putLong("selfUpdateID", updateId).commit();
		// Both stored ids must lead to the same install intent: ACTION_VIEW with the apk MIME type
		// and the content URI of the finished download.
		for (long id : new long[] {suitcaseId, updateId}) {
			finish(dm, id, DownloadManager.STATUS_SUCCESSFUL);
			downloadComplete(id);
			Intent install = nextStarted();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertEquals(dm.getUriForDownloadedFile(id), install.getData());
		}
		// An id stored under neither key starts nothing. Adding 100 only guarantees an id that
		// differs from the stored one.
		downloadComplete(suitcaseId + 100);
		assertNull(nextStarted());
		// a failed download leaves nothing to install
		long failedId = dm.enqueue(new DownloadManager.Request(Uri.parse("http://mgr.translator.example/apk/translator.apk")));
		app().getSharedPreferences("downloadcomplete", 0).edit().putLong("selfUpdateID", failedId).commit();
		// The id is stored, but its status is FAILED, so completion must not offer an install.
		finish(dm, failedId, DownloadManager.STATUS_FAILED);
		downloadComplete(failedId);
		assertNull(nextStarted());
	}

	/** The host's part: DownloadManager ends the download with that status. */
	private static void finish(DownloadManager dm, long id, int status) {
		// Shadow.extract gives the shadow request, whose status can be set the way DownloadManager
		// would set it when a download ends.
		ShadowDownloadManager.ShadowRequest request = Shadow.extract(shadowOf(dm).getRequest(id));
		request.setStatus(status);
	}

	@Test
	public void splashDownloadServiceRestartedWithoutIntentDoesNothing() {
		// after the process was killed, the system restarts a sticky service with a null intent
		DownLoadService service = Robolectric.buildService(DownLoadService.class).create().get();
		// A null intent is what the system passes to a service restarted after its process was
		// killed. Returning START_NOT_STICKY keeps the system from restarting it again.
		assertEquals(Service.START_NOT_STICKY, service.onStartCommand(null, 0, 2));
	}

	private static void downloadComplete(long id) {
		// The broadcast names no package, so it goes to every registered receiver. The idle lets
		// the receiver run before the caller checks the next started activity.
		app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		idle();
	}

	@Test
	public void webPageLoadsUrlAndItsButtonsWork() {
		String url = "http://m.insurance.example/plan.html";
		InsuranceWebViewActivity page = Robolectric.buildActivity(InsuranceWebViewActivity.class,
				new Intent().putExtra("webviewUrlKey", url)).setup().get();
		WebView web = (WebView) page.findViewById(R.id.insurance_webview_page_webview);
		ShadowWebView shadow = shadowOf(web);
		// The activity loaded the URL given in the webviewUrlKey extra.
		assertEquals(url, shadow.getLastLoadedUrl());
		// the host's part: the page finishes loading and enters the history
		shadow.pushEntryToHistory(url);
		shadow.performSuccessfulPageLoadClientCallbacks();
		// The web view is visible once the simulated page load has finished.
		assertEquals(View.VISIBLE, web.getVisibility());

		web.loadUrl(url + "?p=2");
		shadow.pushEntryToHistory(url + "?p=2");
		page.findViewById(R.id.insurance_webview_go_back).performClick();
		// Back, forward and refresh each reach the web view exactly once.
		assertEquals(1, shadow.getGoBackInvocations());
		page.findViewById(R.id.insurance_webview_go_foward).performClick();
		assertEquals(1, shadow.getGoForwardInvocations());
		page.findViewById(R.id.insurance_webview_refresh).performClick();
		assertEquals(1, shadow.getReloadInvocations());

		page.findViewById(R.id.insurance_webview_finish).performClick();
		assertTrue(page.isFinishing());
		// Closing a page that was opened normally starts no other screen.
		assertNull(nextStarted());

		// opened from the splash link, closing leads on to the translate screen
		InsuranceWebViewActivity fromSplash = Robolectric.buildActivity(InsuranceWebViewActivity.class,
				new Intent().putExtra("webviewUrlKey", url).putExtra("loading_page_key", "loading_page_key")).setup().get();
		// With the loading_page_key extra, the page was opened from the splash, so closing it also
		// starts the translate screen.
		fromSplash.findViewById(R.id.insurance_webview_finish).performClick();
		assertTrue(fromSplash.isFinishing());
		assertEquals(TranslateActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
