/*
 * Cancellation handle: a readable interrupt flag plus an attachable worker thread.
 */
package cn.mivaro.translator.util.interruptable;

public interface Interruptable {
	
	public void interrupt();
	
	public boolean isInterrupted();
	
	public void attachThread(Thread t);
	
	public Thread attachedThread();

}
