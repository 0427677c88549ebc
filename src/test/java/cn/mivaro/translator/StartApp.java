package cn.mivaro.translator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.mivaro.translator.business.load.activity.NewLoadActivity;
import cn.mivaro.translator.util.MyApp;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StandInServer;

/**
 * Starts the app with Robolectric as its host (not a test; run only when asked, see README):
 * the stand-in server runs, NewLoadActivity starts and its splash passes to TranslateActivity,
 * then the steps of the actions file named by -Dactions are carried out. Robolectric records
 * started activities and services; this host starts them. After each step the current screen's
 * texts are printed and a PNG of it is saved under target/start/.
 *
 * Steps, one a line: type VIEW_ID TEXT | click VIEW_ID | menu LIST_ID ROW TITLE | back | wait MS
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {
	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
	private int shot;

	@Test
	public void start() throws Exception {
		StandInServer server = StandInServer.start(80);
		try {
			MyApp.setAppContext(RuntimeEnvironment.getApplication());
			stack.push(Robolectric.buildActivity(NewLoadActivity.class).setup());
			show("start");
			waitFor(5000);
			show("splash passed");
			String actions = System.getProperty("actions");
			List<String> lines = actions == null ? List.of() : Files.readAllLines(new File(actions).toPath(), StandardCharsets.UTF_8);
			for (String line : lines) {
				if (!line.isBlank() && !line.startsWith("#")) {
					step(line.trim());
					waitFor(500);
					show(line.trim());
				}
			}
		} finally {
			server.stop();
		}
	}

	private Activity current() {
		return stack.peek().get();
	}

	private View view(String idName) {
		Activity a = current();
		View v = a.findViewById(a.getResources().getIdentifier(idName, "id", a.getPackageName()));
		if (v == null) {
			throw new IllegalArgumentException("no view " + idName + " on " + a.getClass().getSimpleName());
		}
		return v;
	}

	private void step(String line) throws Exception {
		String[] p = line.split("\\s+", 4);
		switch (p[0]) {
			case "type":
				((TextView) view(p[1])).setText(line.substring(line.indexOf(p[1]) + p[1].length()).trim());
				break;
			case "click":
				view(p[1]).performClick();
				break;
			case "menu": // long-press row p[2] of list p[1], then pick the menu item titled p[3]
				AbsListView list = (AbsListView) view(p[1]);
				list.showContextMenuForChild(list.getChildAt(Integer.parseInt(p[2]) - list.getFirstVisiblePosition()));
				AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
				ListAdapter items = menu.getListView().getAdapter();
				for (int i = 0; i < items.getCount(); i++) {
					if (p[3].equals(String.valueOf(items.getItem(i)))) {
						shadowOf(menu).clickOnItem(i);
					}
				}
				break;
			case "back":
				current().onBackPressed();
				break;
			case "wait":
				waitFor(Long.parseLong(p[1]));
				break;
			default:
				throw new IllegalArgumentException("unknown step: " + line);
		}
	}

	/** Lets real and looper time pass, doing the host's part for started activities and services. */
	private void waitFor(long ms) throws Exception {
		for (long t = 0; t < ms; t += 100) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			host();
		}
	}

	@SuppressWarnings("unchecked")
	private void host() throws Exception {
		Intent service;
		while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			Class<? extends Service> c = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
			Robolectric.buildService(c, service).create().startCommand(0, 1);
		}
		Intent next = shadowOf(current()).getNextStartedActivity();
		if (next != null && next.getComponent() != null) {
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			stack.peek().pause().stop();
			stack.push(Robolectric.buildActivity(c, next).setup());
		}
		while (current().isFinishing()) {
			stack.pop().destroy();
			if (stack.isEmpty()) {
				throw new IllegalStateException("the app has left its last screen");
			}
			stack.peek().restart().resume();
		}
	}

	private void show(String title) throws Exception {
		Activity a = current();
		System.out.println("== " + title + " -> " + a.getClass().getSimpleName());
		View root = a.getWindow().getDecorView();
		printTexts(root);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("  dialog:");
			printTexts(dialog.getWindow().getDecorView());
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File out = new File("target/start", String.format("%02d-%s.png", ++shot, a.getClass().getSimpleName()));
		out.getParentFile().mkdirs();
		try (FileOutputStream os = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		System.out.println("  screen: " + out);
	}

	private static void printTexts(View v) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
