package cn.mivaro.translator;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import cn.mivaro.translator.bean.share.LanguageList;
import cn.mivaro.translator.database.DBDataImpl;
import cn.mivaro.translator.database.DBHelper;
import cn.mivaro.translator.util.CacheUtils;
import cn.mivaro.translator.util.Constant;
import cn.mivaro.translator.util.MyApp;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * Gives each test a fresh application context, history database and caches: the app keeps them
 * in static singletons, which outlive Robolectric's per-test application.
 */
public abstract class AppTestBase {

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	@Before
	public void setUpApp() throws Exception {
		// Set first, so code that reads MyApp.context in the steps below sees this test's
		// application.
		MyApp.setAppContext(app());
		resetSingletons();
		CacheUtils.getInstance().clearData(); // the history and the language pair
		LanguageList.clearLanguageList();
	}

	@After
	public void tearDownApp() throws Exception {
		resetSingletons();
	}

	/**
	 * With the fields nulled, the next getInstance builds anew over the current application. A
	 * renamed field makes every test fail with NoSuchFieldException.
	 */
	private static void resetSingletons() throws Exception {
		setStatic(DBHelper.class, "databaseHelper", null);
		setStatic(DBHelper.class, "cityDataHelper", null);
		setStatic(DBDataImpl.class, "dbdataimpl", null);
	}

	private static void setStatic(Class<?> clazz, String name, Object value) throws Exception {
		Field field = clazz.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/**
	 * Presses the talk view and releases it; in between, as the microphone's part (MediaRecorder
	 * records nothing under Robolectric), the utterance is written as the recording.
	 */
	protected static void holdToTalk(View talk, String utterance) throws IOException {
		// The recording is written between press and release, so it exists when the release is
		// handled. The release comes 10 ms after the press.
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		File record = new File(Constant.Path.RECORD_PATH);
		record.getParentFile().mkdirs();
		Files.write(record.toPath(), utterance.getBytes(StandardCharsets.UTF_8));
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** Runs the main looper until the condition holds (requests finish on other threads). */
	protected static void await(BooleanSupplier condition) throws InterruptedException {
		// At most 400 rounds of 50 ms, about 20 s. Each round runs whatever the other threads
		// posted to the main looper.
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", condition.getAsBoolean());
	}
}
