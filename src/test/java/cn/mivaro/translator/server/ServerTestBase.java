package cn.mivaro.translator.server;

import cn.mivaro.translator.AppTestBase;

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
		// A new server for every test.
		server = StandInServer.start(80);
	}

	@After
	public void serverDown() {
		// The null check lets a test stop the server early before @After runs.
		if (server != null) {
			server.stop();
			server = null;
		}
	}
}
