/*
 * Drives the translate screen end to end in Robolectric, where the text written to a temporary
 * file is what voice recognition reports and the test server from ServerTestBase answers
 * translations. Each test feeds speech or typed text, then pumps the main looper and the
 * background reply threads until the expected rows appear. It then checks the floating recognition
 * panel, the list rows and the speaker icons. Read-aloud is checked through the last log line
 * under the SpeechSynthesizer or Vocalizer tag, and through whether a row's speaker runs an
 * AnimationDrawable. setUp must run before any helper, since every helper reads activity and its
 * views.
 */
package cn.mivaro.translator.business.translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.mivaro.translator.R;
import cn.mivaro.translator.bean.share.Language;
import cn.mivaro.translator.business.languagechoice.activity.LanguageChoiceActivity;
import cn.mivaro.translator.business.translate.activity.TranslateActivity;
import cn.mivaro.translator.business.translate.adapter.TranslateListNewAdapter;
import cn.mivaro.translator.server.ServerTestBase;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Voice input (iFlytek and Nuance stand-ins) and read-aloud on the translate page.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceInputReadAloudTest extends ServerTestBase {

	/**
	 * Temporary file holding the text recognition reports; it starts empty, which the
	 * nothing-heard test relies on.
	 */
	private Path speech;
	private ActivityController<TranslateActivity> controller;
	private TranslateActivity activity;

	@Before
	public void setUp() throws Exception {
		speech = Files.createTempFile("speech", ".txt");
		// The property is set before the activity is built, so it is already in place when the
		// screen starts; tearDown clears it so it does not carry over into other test classes.
		System.setProperty("speech.input", speech.toString());
		// setup() runs create, start and resume so the views exist; the idle afterwards runs
		// whatever the screen posted while starting.
		controller = Robolectric.buildActivity(TranslateActivity.class).setup();
		activity = controller.get();
		looper().idle();
	}

	@After
	public void tearDown() throws Exception {
		System.clearProperty("speech.input");
		Files.deleteIfExists(speech);
	}

	private static ShadowLooper looper() {
		return shadowOf(Looper.getMainLooper());
	}

	/**
	 * Files.write truncates first, so each call replaces what the next recognition will hear
	 * rather than appending to it.
	 */
	private void say(String text) throws Exception {
		Files.write(speech, text.getBytes(StandardCharsets.UTF_8));
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private ListView list() {
		return (ListView) view(R.id.translate_page_choice_listview);
	}

	/**
	 * Runs main-looper tasks as they come until the list holds count rows. Replies are read on
	 * other threads (HttpHandler's pool, loopj's pool for WHttp) and handed to the main looper.
	 */
	private void awaitRows(int count) throws Exception {
		// Ten-second deadline on the wall clock, because the replies arrive on real threads that
		// the paused looper does not control.
		long end = System.currentTimeMillis() + 10000;
		while (list().getAdapter().getCount() < count && System.currentTimeMillis() < end) {
			// An idle looper means the reply has not been posted yet, so it sleeps briefly instead
			// of spinning; otherwise it runs one task and re-checks the count.
			if (looper().isIdle()) {
				Thread.sleep(50);
			} else {
				looper().runOneTask();
			}
		}
		// Fails with the row count actually reached once the deadline passes; a count above the
		// expected one fails too.
		assertEquals(count, list().getAdapter().getCount());
	}

	private String rowText(int row, int id) {
		// Uses getChildAt, so only rows laid out as child views can be read.
		return ((TextView) list().getChildAt(row).findViewById(id)).getText().toString();
	}

	private static boolean animating(ImageView speaker) {
		// The still image is a BitmapDrawable, so any drawable that is not a running animation
		// counts as not speaking.
		return speaker.getDrawable() instanceof AnimationDrawable && ((AnimationDrawable) speaker.getDrawable()).isRunning();
	}

	/** Picks a language on LanguageChoiceActivity as the from/to button opens it, then comes back. */
	private void choose(int button, String name) {
		// The click starts LanguageChoiceActivity without running it; the started Intent is taken
		// from the shadow and replayed into a new controller.
		view(button).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Pausing now and resuming later mimics leaving for the chooser and coming back, so the
		// screen's resume path picks up the new choice.
		controller.pause();
		LanguageChoiceActivity choice = Robolectric.buildActivity(LanguageChoiceActivity.class, intent).setup().get();
		ListView languages = (ListView) choice.findViewById(R.id.languagechoice_listview);
		// Every entry whose name equals the wanted one is clicked; if none matches, nothing is
		// clicked and the finishing check below fails.
		for (int i = 0; i < languages.getAdapter().getCount(); i++) {
			if (name.equals(((Language) languages.getAdapter().getItem(i)).getLanguageName())) {
				shadowOf(languages).performItemClick(i);
			}
		}
		assertTrue(choice.isFinishing());
		controller.resume();
		looper().idle();
	}

	private void type(String text) {
		((TextView) view(R.id.translate_page_edittext)).setText(text);
		view(R.id.translate_page_send_btn).performClick();
	}

	private ImageView speaker(int row) {
		return (ImageView) list().getChildAt(row).findViewById(R.id.translate_page_item_loudspeaker);
	}

	/** Runs main-looper tasks one by one until the speaker animates (list layout and speech callbacks are queued). */
	private void awaitAnimating(ImageView speaker) {
		// Capped at 20 tasks and stops early once the looper is idle, so a speaker that never
		// animates fails the assertion instead of looping forever.
		for (int i = 0; i < 20 && !animating(speaker) && !looper().isIdle(); i++) {
			looper().runOneTask();
		}
		assertTrue(animating(speaker));
	}

	/** Speaking is done: the speaker shows the normal (still) image again. */
	private void assertSpeakerNormal(ImageView speaker) {
		// Draining the looper runs the speech-finished callbacks before the image is checked.
		looper().idle();
		assertFalse(speaker.getDrawable() instanceof AnimationDrawable);
		assertTrue(speaker.getDrawable() instanceof BitmapDrawable);
	}

	private static String lastSpoken(String tag) {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
		// ShadowLog keeps every line since it was last cleared, so the newest entry is taken; a
		// tag with no lines yields "" so the assertion reports a mismatch instead of throwing.
		return logs.isEmpty() ? "" : logs.get(logs.size() - 1).msg;
	}

	@Test
	public void iflytekVoiceInputShowsHeardTextAndAddsTranslation() throws Exception {
		// The default source language is 简体中文, which is the iFlytek case this test covers.
		assertEquals("简体中文", text(R.id.translate_page_from_lang_txt));
		say("你好");
		// Tapping the record image opens the float panel in the listening state, with the iFlytek
		// text log shown and the mic glow animation running.
		view(R.id.translate_page_bottom_torecord_img).performClick();
		assertEquals(View.VISIBLE, view(R.id.translate_page_float).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.translate_page_xunfeirecordlog_tv).getVisibility());
		assertEquals(activity.getString(R.string.translate_page_bottom_button_listening), text(R.id.translate_page_float_action_txt));
		assertTrue(((AnimationDrawable) view(R.id.translate_page_bottom_mic_shine).getBackground()).isRunning());

		view(R.id.translate_page_bottom_button_txt).performClick(); // 说完了
		assertEquals(activity.getString(R.string.translate_page_bottom_button_recognizing), text(R.id.translate_page_float_action_txt));
		// The finish button stays disabled while recognition runs.
		assertFalse(view(R.id.translate_page_bottom_button_txt).isEnabled());

		// The queued recognizer callbacks put the heard text into the panel and show the
		// translating toast while the request is in flight.
		looper().idle(); // the recognizer's callbacks
		assertEquals("你好", text(R.id.translate_page_speech_dst_txt));
		assertEquals(View.VISIBLE, view(R.id.translate_page_speech_dst_txt).getVisibility());
		assertEquals(activity.getString(R.string.translate_page_translating_txt), text(R.id.translate_page_translate_toast_txt));

		awaitRows(1);
		looper().idle();
		assertEquals("你好", rowText(0, R.id.translate_page_item_source_txt));
		// The server's reply puts the target language code in brackets before the text, so the
		// English result for 你好 reads "[en] 你好".
		assertEquals("[en] 你好", rowText(0, R.id.translate_page_item_translation_txt));
		assertEquals(View.GONE, view(R.id.translate_page_top_toast).getVisibility());
		// The float panel hides on a delay after the row lands, and two seconds of looper time is
		// enough for that task to run.
		looper().idleFor(Duration.ofSeconds(2));
		assertEquals(View.GONE, view(R.id.translate_page_float).getVisibility());
	}

	@Test
	public void nuanceVoiceInputForOtherSourceLanguage() throws Exception {
		// Choosing 德语 as the source switches the screen to Nuance input: its image log shows and
		// the iFlytek text log is hidden.
		choose(R.id.translate_page_from_lang, "德语");
		assertEquals("德语", text(R.id.translate_page_from_lang_txt));
		say("Guten Tag");
		view(R.id.translate_page_bottom_torecord_img).performClick();
		assertEquals(View.VISIBLE, view(R.id.translate_page_float).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.translate_page_nuancerecordlog_iv).getVisibility());
		assertEquals(View.GONE, view(R.id.translate_page_xunfeirecordlog_tv).getVisibility());
		assertEquals(activity.getString(R.string.translate_page_bottom_button_listening), text(R.id.translate_page_float_action_txt));

		looper().idle(); // the recognizer's callbacks on the handler DictationView gave it
		// Recognition ends here without the finish button being pressed; the callbacks alone move
		// the panel to recognizing and fill in the heard text.
		assertEquals(activity.getString(R.string.translate_page_bottom_button_recognizing), text(R.id.translate_page_float_action_txt));
		assertEquals("Guten Tag", text(R.id.translate_page_speech_dst_txt));

		awaitRows(1); // de-en is no Baidu pair: the reply comes through WHttp
		looper().idle();
		assertEquals("Guten Tag", rowText(0, R.id.translate_page_item_source_txt));
		assertEquals("[en] Guten Tag", rowText(0, R.id.translate_page_item_translation_txt));
	}

	@Test
	public void nothingHeardOffersToSpeakAgain() throws Exception {
		// Nothing has been written to the speech file yet, so recognition comes back empty.
		view(R.id.translate_page_bottom_torecord_img).performClick();
		looper().idle();
		assertEquals(View.VISIBLE, view(R.id.translate_page_float).getVisibility());
		// With nothing heard, the no-recognize message replaces the recognized-text view and the
		// bottom button offers to speak again.
		assertEquals(View.VISIBLE, view(R.id.translate_page_float_no_recognize).getVisibility());
		assertEquals(activity.getString(R.string.translate_page_float_no_recognize), text(R.id.translate_page_float_no_recognize));
		assertEquals(View.GONE, view(R.id.translate_page_float_recognize).getVisibility());
		assertEquals(activity.getString(R.string.translate_page_bottom_button_speak_again), text(R.id.translate_page_bottom_button_txt));

		say("再见");
		// Speak again restarts listening, hides the message and, with new text in the file, ends
		// in one translated row.
		view(R.id.translate_page_bottom_button_txt).performClick(); // 再说一次
		assertEquals(View.GONE, view(R.id.translate_page_float_no_recognize).getVisibility());
		assertEquals(activity.getString(R.string.translate_page_bottom_button_listening), text(R.id.translate_page_float_action_txt));
		looper().idle();
		assertEquals("再见", text(R.id.translate_page_speech_dst_txt));
		awaitRows(1);
	}

	@Test
	public void readAloudAfterTranslationAndFromRowsInBothListStyles() throws Exception {
		// Typed input skips recognition; once the row arrives, the English translation is read
		// aloud automatically with the catherine voice.
		type("早上好");
		awaitRows(1);
		looper().idle();
		assertEquals("would speak (catherine): [en] 早上好", lastSpoken("SpeechSynthesizer"));

		choose(R.id.translate_page_to_lang, "日语"); // no iFlytek voice: Nuance vocalizer through TtsView
		type("谢谢");
		// New rows are inserted at the top, so row 0 now holds the Japanese translation and row 1
		// the earlier English one.
		awaitRows(2);
		// The automatic read-aloud of the new row makes its speaker animate, and the speaker
		// returns to the still image when speaking ends.
		awaitAnimating(speaker(0));
		assertEquals("[jp] 谢谢", rowText(0, R.id.translate_page_item_translation_txt));
		assertEquals("would speak (jpn-JPN, Kyoko): [jp] 谢谢", lastSpoken("Vocalizer"));
		assertSpeakerNormal(speaker(0));

		// Tapping an older row's speaker reads it again through SpeechSynthesizer; the log line is
		// already there right after the click, before any looper task runs.
		speaker(1).performClick();
		assertEquals("would speak (catherine): [en] 早上好", lastSpoken("SpeechSynthesizer"));
		awaitAnimating(speaker(1));
		assertSpeakerNormal(speaker(1));

		// The title's right action swaps in the other list adapter, and the rows keep their order.
		view(R.id.suitcase_title_right_action).performClick(); // the other list style
		looper().idle();
		assertTrue(list().getAdapter() instanceof TranslateListNewAdapter);
		// The same Japanese line was already logged by the automatic read-aloud, so clearing the
		// log makes the next check see only this click's line.
		ShadowLog.clear();
		speaker(0).performClick();
		assertEquals("would speak (jpn-JPN, Kyoko): [jp] 谢谢", lastSpoken("Vocalizer"));
		awaitAnimating(speaker(0));
		assertSpeakerNormal(speaker(0));
	}
}
