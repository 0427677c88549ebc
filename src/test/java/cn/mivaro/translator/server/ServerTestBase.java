package cn.mivaro.translator.server;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.mivaro.translator.AppTestBase;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;

import stubs.server.StandInServer;

/**
 * Starts the stand-in server (port 80, reached through stubs/hosts) for each test.
 */
public abstract class ServerTestBase extends AppTestBase {

	protected StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start(80);
	}

	@After
	public void serverDown() {
		if (server != null) {
			server.stop();
			server = null;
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
