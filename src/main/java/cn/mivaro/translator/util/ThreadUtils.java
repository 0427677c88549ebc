/*
 * Runs tasks on one shared cached thread pool, which reuses idle threads and makes new ones when
 * all are busy.
 */
package cn.mivaro.translator.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {
	private static final ExecutorService executor = Executors.newCachedThreadPool();

	public static void execute(Runnable runnable) {
		executor.execute(runnable);
	}
}
