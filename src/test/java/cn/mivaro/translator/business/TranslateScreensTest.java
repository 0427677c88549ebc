/*
 * Tests the translate screen with no network: the splash leading to it, the splash photo's
 * downsampling, the history list with both of its row styles, the language pair, failed
 * translation, the send button, and double-back to exit. History rows are written straight into
 * the database before the screen starts, and the tests compare the list with the database count
 * afterwards. Robolectric only records started activities, so every screen that is opened is built
 * by hand from the recorded intent. Main-looper time is advanced on purpose to trigger countdowns,
 * toast hiding and the back-press window.
 */
package cn.mivaro.translator.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.mivaro.translator.AppTestBase;
import cn.mivaro.translator.R;
import cn.mivaro.translator.business.languagechoice.activity.LanguageChoiceActivity;
import cn.mivaro.translator.business.load.activity.NewLoadActivity;
import cn.mivaro.translator.business.load.constant.Constant;
import cn.mivaro.translator.business.translate.activity.FullScreenActivity;
import cn.mivaro.translator.business.translate.activity.TranslateActivity;
import cn.mivaro.translator.business.translate.adapter.TranslateListNewAdapter;
import cn.mivaro.translator.business.translate.bean.TranslateItem;
import cn.mivaro.translator.database.DBDataImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The translate screen's offline jobs, from the splash on. */
@RunWith(RobolectricTestRunner.class)
public class TranslateScreensTest extends AppTestBase {

	private static void idle() {
		// Runs the main-looper tasks that are due now, without moving the clock forward.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent nextStarted() {
		return shadowOf(app()).getNextStartedActivity();
	}

	/**
	 * Writes one row per source text, with key "k" + text and translation "[en] " + text, from
	 * zh-CN to en. For example, "你好" becomes key "k你好" and translation "[en] 你好".
	 */
	private static void saveHistory(String... sources) {
		for (String src : sources) {
			TranslateItem item = new TranslateItem();
			item.key = "k" + src;
			item.sourceTxt = src;
			item.sourceLang = "zh-CN";
			item.translationTxt = "[en] " + src;
			item.translationLang = "en";
			DBDataImpl.getInstance().insert("TB_TranslateItem", item);
		}
	}

	private static int savedCount() {
		// Counts every stored history row, with no filter or order.
		return DBDataImpl.getInstance().select("TB_TranslateItem", null, null, null, TranslateItem.class).size();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static ListView list(TranslateActivity t) {
		return (ListView) t.findViewById(R.id.translate_page_choice_listview);
	}

	private static TranslateItem row(TranslateActivity t, int position) {
		// The adapter's item at that position, cast to the bean the history rows hold.
		return (TranslateItem) list(t).getItemAtPosition(position);
	}

	/** Long-presses a history row and picks an entry of the context menu. */
	private static void contextMenu(TranslateActivity t, int position, String entry) {
		ListView lv = list(t);
		// getChildAt takes an index among the visible children, so the position equals the row
		// only while the list is scrolled to the top, as it is in these short lists.
		// showContextMenuForChild returns true only if a menu was shown.
		assertTrue(lv.showContextMenuForChild(lv.getChildAt(position)));
		// The context menu shows as an AlertDialog whose list holds the entry titles. The matching
		// title is clicked by its position.
		ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < menu.getCount(); i++) {
			if (entry.equals(menu.getItemAtPosition(i).toString())) {
				menu.performItemClick(null, i, i);
			}
		}
		// The idle lets the chosen entry's posted work, such as list refreshes, finish before
		// assertions.
		idle();
	}

	/**
	 * Expects the next started activity to be FullScreenActivity, builds it, checks both texts,
	 * then taps its root layout, which must close it.
	 */
	private static void assertFullScreenShowsAndCloses(String source, String translation) {
		Intent intent = nextStarted();
		assertEquals(FullScreenActivity.class.getName(), intent.getComponent().getClassName());
		FullScreenActivity fs = Robolectric.buildActivity(FullScreenActivity.class, intent).setup().get();
		assertEquals(source, text(fs.getWindow().getDecorView(), R.id.tv_translate_page_fs_source));
		assertEquals(translation, text(fs.getWindow().getDecorView(), R.id.tv_translate_page_fs_translation));
		fs.findViewById(R.id.rl_translate_page_fs).performClick();
		assertTrue(fs.isFinishing());
	}

	@Test
	public void splashShowsDefaultImageThenTranslateScreenWithLanguagePair() throws Exception {
		NewLoadActivity splash = Robolectric.buildActivity(NewLoadActivity.class).setup().get();
		assertEquals(View.VISIBLE, splash.findViewById(R.id.iv_loading_default).getVisibility());
		assertEquals(View.GONE, splash.findViewById(R.id.loading_page_iv).getVisibility());
		// the splash info request fails offline; that path and the countdown both lead on
		Intent next = null;
		// Polls for up to 10 s of real time. Each round sleeps 100 ms so that work outside the
		// looper can progress, then moves the looper 1 s so that timers fire. The loop stops at
		// the first started activity.
		for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end; ) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			next = nextStarted();
		}
		assertEquals(TranslateActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		TranslateActivity t = Robolectric.buildActivity(TranslateActivity.class, next).setup().get();
		// The default pair is simplified Chinese to English.
		assertEquals("简体中文", text(t.getWindow().getDecorView(), R.id.translate_page_from_lang_txt));
		assertEquals("英语", text(t.getWindow().getDecorView(), R.id.translate_page_to_lang_txt));
	}

	@Test
	public void splashShowsAStoredLargePhotoSampledPerSide() throws Exception {
		File photo = new File(app().getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A 4000 by 3000 PNG, which is 12 megapixels.
			Bitmap.createBitmap(4000, 3000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The start and end strings frame a display window that contains the present, so the
		// stored photo is shown instead of the default image.
		app().getSharedPreferences(Constant.STORE_WELCOME_IMAGE_URI_TAG, 0).edit()
				.putString(Constant.STORE_WELCOME_IMAGE_URI, photo.getPath())
				.putString(Constant.STORE_WELCOME_IMAGE_START_TIME, "2020-01-01")
				.putString(Constant.STORE_WELCOME_IMAGE_END_TIME, "2099-12-31").commit();
		NewLoadActivity splash = Robolectric.buildActivity(NewLoadActivity.class).setup().get();
		ImageView shown = (ImageView) splash.findViewById(R.id.loading_page_iv);
		assertEquals(View.VISIBLE, shown.getVisibility());
		// the 12-megapixel photo comes to about 2 MB (1000 x 750), not to a thumbnail
		int width = ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth();
		assertTrue(width + " wide", width >= 800 && width <= 1000);
	}

	@Test
	public void historyIsListedAndItsContextMenuCopiesShowsAndDeletes() {
		saveHistory("你好", "再见");
		TranslateActivity t = Robolectric.buildActivity(TranslateActivity.class).setup().get();
		assertEquals(View.VISIBLE, list(t).getVisibility());
		// With history present, the list shows and the translate_page_ppt view is hidden.
		assertEquals(View.GONE, t.findViewById(R.id.translate_page_ppt).getVisibility());
		assertEquals(2, list(t).getCount());

		TranslateItem first = row(t, 0);
		contextMenu(t, 0, "复制");
		ClipboardManager clipboard = (ClipboardManager) t.getSystemService(Context.CLIPBOARD_SERVICE);
		// Copy puts the source and the translation on the clipboard, joined by a newline.
		assertEquals(first.sourceTxt + "\n" + first.translationTxt, clipboard.getText().toString());

		contextMenu(t, 0, "全屏查看");
		assertFullScreenShowsAndCloses(first.sourceTxt, first.translationTxt);

		// Deleting removes the row both from the list and from the database.
		contextMenu(t, 0, "删除这条记录");
		assertEquals(1, list(t).getCount());
		assertNotEquals(first.sourceTxt, row(t, 0).sourceTxt);
		assertEquals(1, savedCount());

		// Clearing empties the list and the table together.
		contextMenu(t, 0, "清空全部记录");
		assertEquals(0, list(t).getCount());
		assertEquals(0, savedCount());
	}

	@Test
	public void newListStyleDeletesAfterConfirmAndOpensFullScreen() {
		saveHistory("你好", "再见");
		TranslateActivity t = Robolectric.buildActivity(TranslateActivity.class).setup().get();
		// The title's right action switches the list to the second row style; the idle lets the
		// adapter swap finish.
		t.findViewById(R.id.suitcase_title_right_action).performClick();
		idle();
		assertTrue(list(t).getAdapter() instanceof TranslateListNewAdapter);

		TranslateItem first = row(t, 0);
		// In this style, each row has its own full-screen button.
		list(t).getChildAt(0).findViewById(R.id.translate_page_item_fullscreen).performClick();
		assertFullScreenShowsAndCloses(first.sourceTxt, first.translationTxt);

		list(t).getChildAt(0).findViewById(R.id.translate_page_item_delete).performClick();
		android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
		// Cancelling the confirmation dialog leaves both rows in place.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(2, list(t).getCount());
		list(t).getChildAt(0).findViewById(R.id.translate_page_item_delete).performClick();
		((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, list(t).getCount());
		assertEquals(1, savedCount());

		// and back to the first style
		t.findViewById(R.id.suitcase_title_right_action).performClick();
		assertFalse(list(t).getAdapter() instanceof TranslateListNewAdapter);
	}

	@Test
	public void swapAndChooseLanguagesShowOnReturnAndStayForTheNextStart() {
		ActivityController<TranslateActivity> controller = Robolectric.buildActivity(TranslateActivity.class).setup();
		TranslateActivity t = controller.get();
		// Swapping exchanges the two sides.
		t.findViewById(R.id.translate_page_swap_lang).performClick();
		assertEquals("英语", text(t.getWindow().getDecorView(), R.id.translate_page_from_lang_txt));
		assertEquals("简体中文", text(t.getWindow().getDecorView(), R.id.translate_page_to_lang_txt));

		// chooseLanguage's third argument is the language currently on that side. After the swap,
		// the target side holds simplified Chinese.
		chooseLanguage(controller, R.id.translate_page_to_lang, "简体中文", "日语");
		assertEquals("日语", text(t.getWindow().getDecorView(), R.id.translate_page_to_lang_txt));
		chooseLanguage(controller, R.id.translate_page_from_lang, "英语", "法语");
		assertEquals("法语", text(t.getWindow().getDecorView(), R.id.translate_page_from_lang_txt));

		// the pair is kept for the next start
		controller.pause().stop().destroy();
		View again = Robolectric.buildActivity(TranslateActivity.class).setup().get().getWindow().getDecorView();
		assertEquals("法语", text(again, R.id.translate_page_from_lang_txt));
		assertEquals("日语", text(again, R.id.translate_page_to_lang_txt));
	}

	@Test
	public void failedTranslationShowsFailThenHidesTheToast() throws Exception {
		ActivityController<TranslateActivity> controller = Robolectric.buildActivity(TranslateActivity.class).setup();
		TranslateActivity t = controller.get();
		chooseLanguage(controller, R.id.translate_page_from_lang, "简体中文", "韩语"); // kor-en: no Baidu pair, WHttp
		((EditText) t.findViewById(R.id.translate_page_edittext)).setText("你好");
		t.findViewById(R.id.translate_page_send_btn).performClick();
		View toast = t.findViewById(R.id.translate_page_top_toast);
		String fail = t.getString(R.string.translate_page_translate_fail);
		// Waits until the toast text is the fail string, then checks that the toast is showing.
		await(() -> fail.equals(text(toast, R.id.translate_page_translate_toast_txt))); // offline: the request fails
		assertEquals(View.VISIBLE, toast.getVisibility());
		// After 2 s of looper time, the toast is hidden.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.GONE, toast.getVisibility());
		// A failed translation adds no history row.
		assertEquals(0, list(t).getCount());
	}

	/**
	 * Taps one side's language, expects LanguageChoiceActivity, and pauses the translate screen as
	 * Android does when another screen covers it. It then checks that only the current language
	 * carries the selected mark and that every row has a flag image. It picks the row named pick
	 * and resumes the translate screen, so that the choice shows on return. Only rows that are
	 * laid out are checked, so pick must be among the visible children.
	 */
	private static void chooseLanguage(ActivityController<TranslateActivity> controller, int side, String current, String pick) {
		controller.get().findViewById(side).performClick();
		Intent intent = nextStarted();
		assertEquals(LanguageChoiceActivity.class.getName(), intent.getComponent().getClassName());
		controller.pause();
		LanguageChoiceActivity choice = Robolectric.buildActivity(LanguageChoiceActivity.class, intent).setup().get();
		ListView lv = (ListView) choice.findViewById(R.id.languagechoice_listview);
		int picked = -1;
		for (int i = 0; i < lv.getChildCount(); i++) {
			View row = lv.getChildAt(i);
			String name = text(row, R.id.languagechoice_page_flag_txt);
			int mark = row.findViewById(R.id.languagechoice_page_selected_mark).getVisibility();
			assertEquals(name, name.equals(current) ? View.VISIBLE : View.GONE, mark);
			assertTrue(((ImageView) row.findViewById(R.id.languagechoice_page_flag_img)).getDrawable() != null);
			if (name.equals(pick)) {
				picked = i;
			}
		}
		// The position is also passed as the item id.
		lv.performItemClick(lv.getChildAt(picked), picked, picked);
		assertTrue(choice.isFinishing());
		controller.resume();
	}

	@Test
	public void typingEnablesSendAndBlankSendsNothing() {
		TranslateActivity t = Robolectric.buildActivity(TranslateActivity.class).setup().get();
		EditText input = (EditText) t.findViewById(R.id.translate_page_edittext);
		View send = t.findViewById(R.id.translate_page_send_btn);
		View toast = t.findViewById(R.id.translate_page_top_toast);

		input.setText("你好");
		// Non-blank text gives the send button its active background.
		assertEquals(R.drawable.translate_page_bottom_send_btn_bg, shadowOf(send.getBackground()).getCreatedFromResId());
		// Both a whitespace-only text and an empty text turn the background away from the active
		// one. A tap then neither clears the field nor shows the top toast.
		for (String blank : new String[] {"   ", ""}) {
			input.setText(blank);
			assertNotEquals(R.drawable.translate_page_bottom_send_btn_bg, shadowOf(send.getBackground()).getCreatedFromResId());
			send.performClick();
			assertEquals(blank, input.getText().toString());
			assertEquals(View.GONE, toast.getVisibility());
		}
		// Blank sends add no history row.
		assertEquals(0, list(t).getCount());
	}

	@Test
	public void backOnceWarnsAndTwiceWithinThreeSecondsLeaves() {
		TranslateActivity t = Robolectric.buildActivity(TranslateActivity.class).setup().get();
		// The first back press only warns; the screen stays open.
		back(t);
		assertEquals("再按一次退出语音翻译官", ShadowToast.getTextOfLatestToast());
		assertFalse(t.isFinishing());

		// At 3.1 s the window has passed, so the next press warns again instead of leaving.
		// Resetting the toasts makes sure the second warning is a new toast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		ShadowToast.reset();
		back(t);
		assertEquals("再按一次退出语音翻译官", ShadowToast.getTextOfLatestToast());
		assertFalse(t.isFinishing());

		// Only 2 s after the second warning, which is inside its 3 s window, the third press
		// finishes the screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		back(t);
		assertTrue(t.isFinishing());
	}

	private static void back(TranslateActivity t) {
		// Down and then up, as Android sends the back key. The idle lets any work posted by the
		// key handling run.
		t.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		t.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}
}
