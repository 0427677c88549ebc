/*
 * Default flag object the registry creates for each key: interrupt sets a volatile flag, so other
 * threads see it, and nothing here clears it.
 */
package cn.mivaro.translator.util.interruptable;

public class AbstractInterruptable implements Interruptable {

	private volatile boolean isInterrupted;

	private Thread workingThread;

	@Override
	public void interrupt() {
		if(!isInterrupted()) {
			this.isInterrupted = true;
		}
	}

	@Override
	public boolean isInterrupted() {
		return isInterrupted;
	}

	@Override
	public void attachThread(Thread thread) {
	}

	@Override
	public Thread attachedThread() {
		return workingThread;
	}

}
