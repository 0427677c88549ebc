package cn.mivaro.translator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Service;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.mivaro.translator.business.load.activity.NewLoadActivity;
import cn.mivaro.translator.util.MyApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandInServer;

/**
 * Starts the app with Robolectric as its host (not a test; run only when asked, see README):
 * the stand-in server runs, NewLoadActivity starts, then the steps of the actions file named by
 * -Dactions are carried out, the first while the splash shows. Robolectric records started
 * activities and services, enqueued downloads and sent broadcasts; this host starts them, completes
 * the downloads and delivers DOWNLOAD_COMPLETE. After each step the current screen's texts and web
 * page address, its dialogs, a new toast, a changed clipboard, the speech stand-ins' lines and the
 * intents for other apps are printed, and a PNG of the screen is saved under target/start/.
 *
 * Steps, one a line: type VIEW_ID TEXT | click VIEW_ID | row LIST_ID ROW [VIEW_ID] |
 * menu LIST_ID ROW TITLE | dialog TEXT | hold VIEW_ID TEXT | back | restart | wait MS
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {
	/** The log tags of the speech stand-ins: what the recognizers hear, what the synthesizers would speak. */
	private static final Set<String> SPEECH_TAGS = Set.of("SpeechRecognizer", "Recognizer", "SpeechSynthesizer", "Vocalizer");

	/**
	 * The app's screens with the shown one on top. Controllers are kept so screens can be paused,
	 * restarted and closed.
	 */
	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
	/** What the host saw between two screens' prints: downloads and intents for other apps. */
	private final List<String> notes = new ArrayList<>();
	/**
	 * Numbers the PNGs so they sort in step order.
	 */
	private int shot;
	/**
	 * Toasts and log entries already printed, so each print shows only new ones.
	 */
	private int toasts;
	private int logs;
	/**
	 * The last clipboard text printed; "" stands for no clip.
	 */
	private String clip = "";

	@Test
	public void start() throws Exception {
		// The default http port. It is stopped in the finally block even when a step throws.
		StandInServer server = StandInServer.start(80);
		try {
			// Set before the first screen is built.
			MyApp.setAppContext(app());
			File[] shots = new File("target/start").listFiles();
			for (int i = 0; shots != null && i < shots.length; i++) {
				shots[i].delete(); // the screens of an earlier run
			}
			stack.push(Robolectric.buildActivity(NewLoadActivity.class).setup());
			show("start");
			String actions = System.getProperty("actions");
			List<String> lines = actions == null ? List.of() : Files.readAllLines(new File(actions).toPath(), StandardCharsets.UTF_8);
			for (String line : lines) {
				if (!line.isBlank() && !line.startsWith("#")) {
					step(line.trim());
					// Each step gets half a second of real and looper time before the screen is
					// printed.
					waitFor(500);
					show(line.trim());
					// The last screen has left; there is no screen for later steps.
					if (stack.isEmpty()) {
						break;
					}
				}
			}
		} finally {
			server.stop();
		}
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private Activity current() {
		// Callers make sure the stack is not empty; peek would give null.
		return stack.peek().get();
	}

	private View view(String idName) {
		return find(current().getWindow().getDecorView(), idName);
	}

	private View find(View parent, String idName) {
		// Ids are looked up by resource name, so action files use the names from the layouts.
		View v = parent.findViewById(app().getResources().getIdentifier(idName, "id", app().getPackageName()));
		if (v == null) {
			throw new IllegalArgumentException("no view " + idName + " on " + current().getClass().getSimpleName());
		}
		return v;
	}

	/** What follows the first words of a step line, e.g. the TEXT of "type VIEW_ID TEXT" (words = 2). */
	private static String rest(String line, int words) {
		// E.g. rest("type input good day", 2) is "good day". The limit keeps the spaces inside
		// TEXT. A line with too few words throws.
		return line.split("\\s+", words + 1)[words];
	}

	private void step(String line) throws Exception {
		// The limit of 4 keeps a menu TITLE with spaces whole in p[3], and holds row's optional
		// VIEW_ID.
		String[] p = line.split("\\s+", 4);
		switch (p[0]) {
			case "type":
				((TextView) view(p[1])).setText(rest(line, 2));
				break;
			case "click":
				view(p[1]).performClick();
				break;
			case "row": { // click row p[2] of list p[1], or the view p[3] inside that row
				AbsListView list = (AbsListView) view(p[1]);
				int row = Integer.parseInt(p[2]);
				View child = rowView(list, row);
				if (p.length > 3) {
					find(child, p[3]).performClick();
				} else {
					list.performItemClick(child, row, list.getAdapter().getItemId(row));
				}
				break;
			}
			case "menu": { // long-press row p[2] of list p[1], then pick the menu item titled p[3]
				AbsListView list = (AbsListView) view(p[1]);
				list.showContextMenuForChild(rowView(list, Integer.parseInt(p[2])));
				// The context menu is taken to show as an AlertDialog.
				AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
				ListAdapter items = menu.getListView().getAdapter();
				for (int i = 0; i < items.getCount(); i++) {
					// Every item with that title is clicked; with no match nothing happens.
					if (p[3].equals(String.valueOf(items.getItem(i)))) {
						shadowOf(menu).clickOnItem(i);
					}
				}
				break;
			}
			case "dialog": { // press the button with this text on a dialog that shows
				String text = rest(line, 1);
				List<Dialog> dialogs = dialogs();
				// Newest dialog first, so a dialog opened on top of another gets the press.
				for (int i = dialogs.size() - 1; i >= 0; i--) {
					View button = withText(dialogs.get(i).getWindow().getDecorView(), text);
					if (button != null) {
						button.performClick();
						return;
					}
				}
				throw new IllegalArgumentException("no dialog with " + text + " on " + current().getClass().getSimpleName());
			}
			case "hold": // press to talk: the microphone records TEXT
				AppTestBase.holdToTalk(view(p[1]), rest(line, 2));
				break;
			case "back": { // the back key, down and up, as Android sends it to the screen or the dialog on it
				List<Dialog> dialogs = dialogs();
				// The topmost dialog takes the key when one shows, else the screen.
				Window.Callback window = dialogs.isEmpty() ? current() : dialogs.get(dialogs.size() - 1);
				window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
				break;
			}
			case "restart": // the app's screens close and the launcher starts it again; its stored data stay
				// Started and finishing screens are handled first, so they close with the rest.
				host();
				while (!stack.isEmpty()) {
					stack.pop().close();
				}
				stack.push(Robolectric.buildActivity(NewLoadActivity.class).setup());
				break;
			case "wait":
				waitFor(Long.parseLong(p[1]));
				break;
			default:
				throw new IllegalArgumentException("unknown step: " + line);
		}
	}

	/** The view of a list row, scrolled into sight first where it is out of it. */
	private static View rowView(AbsListView list, int row) {
		if (row < 0 || row >= list.getCount()) {
			throw new IllegalArgumentException("no row " + row + " in a list of " + list.getCount());
		}
		// setSelection only takes effect on the next layout. Measuring and laying out at the
		// current size makes the row a child now.
		if (row < list.getFirstVisiblePosition() || row > list.getLastVisiblePosition()) {
			list.setSelection(row);
			list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
			list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		}
		// Children count from the first visible row, e.g. row 12 with row 10 first in sight is
		// child 2.
		return list.getChildAt(row - list.getFirstVisiblePosition());
	}

	private static View withText(View v, String text) {
		// Only shown views count, so text on a hidden view is never pressed. contentEquals also
		// matches styled text.
		if (v.isShown() && v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = withText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The dialogs that show on the current screen, oldest first. */
	private List<Dialog> dialogs() {
		List<Dialog> shown = new ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			Context c = d.getContext();
			// A dialog's context may wrap the activity; it is unwrapped to compare with the
			// current screen.
			while (!(c instanceof Activity) && c instanceof ContextWrapper) {
				c = ((ContextWrapper) c).getBaseContext();
			}
			if (d.isShowing() && c == current()) {
				shown.add(d);
			}
		}
		return shown;
	}

	/** Lets real and looper time pass, doing the host's part for started activities and services. */
	private void waitFor(long ms) throws Exception {
		// In 100 ms slices, so a wait of 250 runs 300 ms. It stops early once the last screen has
		// left.
		for (long t = 0; t < ms && !stack.isEmpty(); t += 100) {
			// Real time lets background threads work; looper time runs posted and delayed
			// main-thread work.
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			host();
		}
	}

	@SuppressWarnings("unchecked")
	private void host() throws Exception {
		Intent service;
		while ((service = shadowOf(app()).getNextStartedService()) != null) {
			Class<? extends Service> c = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
			// Built and started directly with flags 0 and start id 1.
			Robolectric.buildService(c, service).create().startCommand(0, 1);
		}
		completeDownloads();
		Intent next;
		while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
			// Implicit intents and those for other packages are noted, not started.
			if (next.getComponent() == null || !next.getComponent().getPackageName().equals(app().getPackageName())) {
				notes.add("intent for another app: " + next.getAction() + " " + next.getDataString() + " " + next.getType());
				continue;
			}
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			if (!stack.isEmpty()) {
				// The covered screen is paused and stopped as Android would.
				stack.peek().pause().stop();
			}
			stack.push(Robolectric.buildActivity(c, next).setup());
		}
		// Finished screens are closed wherever they are in the stack. If that uncovers another
		// screen, it restarts and resumes.
		ActivityController<? extends Activity> top = stack.peek();
		for (Iterator<ActivityController<? extends Activity>> it = stack.iterator(); it.hasNext(); ) {
			ActivityController<? extends Activity> screen = it.next();
			if (screen.get().isFinishing()) {
				screen.close();
				it.remove();
			}
		}
		if (!stack.isEmpty() && stack.peek() != top) {
			stack.peek().restart().resume();
		}
	}

	/**
	 * Completes the downloads the app enqueued, as DownloadManager would: the file is fetched (the
	 * stand-in server serves them over http and https) and DOWNLOAD_COMPLETE with its id goes to the app.
	 */
	private void completeDownloads() throws Exception {
		DownloadManager manager = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
		try (Cursor enqueued = manager.query(new DownloadManager.Query())) {
			while (enqueued.moveToNext()) {
				long id = enqueued.getLong(enqueued.getColumnIndexOrThrow(DownloadManager.COLUMN_ID));
				ShadowDownloadManager.ShadowRequest request = Shadow.extract(shadowOf(manager).getRequest(id));
				// Skipped once ended, so each download completes and is announced once per run.
				if (request.getStatus() == DownloadManager.STATUS_SUCCESSFUL || request.getStatus() == DownloadManager.STATUS_FAILED) {
					continue;
				}
				File file = new File(request.getDestination().getPath());
				file.getParentFile().mkdirs();
				try (InputStream in = new URL(request.getUri().toString()).openStream()) {
					Files.write(file.toPath(), in.readAllBytes());
					request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
					notes.add("downloaded: " + request.getUri() + " -> " + file);
				} catch (Exception e) {
					request.setStatus(DownloadManager.STATUS_FAILED);
					notes.add("download failed: " + request.getUri() + " (" + e + ")");
				}
				// Sent for failures too, as DownloadManager does. The id lets the app match it
				// against the ids it stored.
				app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).setPackage(app().getPackageName())
						.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
			}
		}
	}

	private void show(String title) throws Exception {
		if (stack.isEmpty()) {
			System.out.println("== " + title + " -> the app has left its last screen");
			printNews();
			return;
		}
		Activity a = current();
		System.out.println("== " + title + " -> " + a.getClass().getSimpleName());
		View root = a.getWindow().getDecorView();
		printTexts(root);
		for (Dialog dialog : dialogs()) {
			System.out.println("  dialog:");
			printTexts(dialog.getWindow().getDecorView());
		}
		printNews();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// E.g. "03-TranslateActivity.png" for the third print.
		File out = new File("target/start", String.format("%02d-%s.png", ++shot, a.getClass().getSimpleName()));
		out.getParentFile().mkdirs();
		try (FileOutputStream os = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		System.out.println("  screen: " + out);
	}

	/** What the user notices besides the screen's views since the last print. */
	private void printNews() {
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
		}
		ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
		// Newlines are escaped so a clip prints on one line.
		String text = clipboard.hasPrimaryClip() ? String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText()).replace("\n", "\\n") : "";
		if (!text.equals(clip)) {
			clip = text;
			System.out.println("  clipboard: " + text);
		}
		List<ShadowLog.LogItem> items = ShadowLog.getLogs();
		// Continues from the last printed entry, so each log line is seen once.
		for (; logs < items.size(); logs++) {
			if (SPEECH_TAGS.contains(items.get(logs).tag)) {
				System.out.println("  speech: " + items.get(logs).tag + ": " + items.get(logs).msg);
			}
		}
		for (String note : notes) {
			System.out.println("  " + note);
		}
		// Cleared so each note prints once.
		notes.clear();
	}

	private static void printTexts(View v) {
		// A hidden view hides its whole subtree, so nothing under it prints.
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof WebView) { // Robolectric draws no page: the address it has loaded stands for it
			System.out.println("  web page: " + ((WebView) v).getUrl());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
