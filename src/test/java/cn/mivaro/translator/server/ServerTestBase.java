package cn.mivaro.translator.server;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.mivaro.translator.AppTestBase;
import cn.mivaro.translator.bean.share.LanguageList;
import cn.mivaro.translator.util.CacheUtils;

import java.lang.reflect.Field;
import java.io.IOException;
import java.net.BindException;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;

import stubs.server.StandInServer;

/**
 * Starts the stand-in server (port 80, reached through stubs/hosts) for each test, and clears the
 * app's cache singleton, which outlives Robolectric's per-test application.
 */
public abstract class ServerTestBase extends AppTestBase {

	protected StandInServer server;

	@Before
	public void startServer() throws Exception {
		Field cache = CacheUtils.class.getDeclaredField("cacheUtils");
		cache.setAccessible(true);
		cache.set(null, null);
		LanguageList.clearLanguageList();
		// port 80 may be held for a moment by another build's server
		for (int i = 0; server == null; i++) {
			try {
				server = StandInServer.start(80);
			} catch (BindException e) {
				if (i == 60) {
					throw e;
				}
				Thread.sleep(500);
			}
		}
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/** Stops the server; waits while another build's stand-in holds the port. */
	protected void serverDown() throws InterruptedException {
		stopServer();
		for (int i = 0; i < 120; i++) {
			try (Socket socket = new Socket("127.0.0.1", 80)) {
				Thread.sleep(500);
			} catch (IOException refused) {
				return;
			}
		}
	}

	/** Runs the main looper until the condition holds (requests finish on other threads). */
	protected static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", condition.getAsBoolean());
	}
}
