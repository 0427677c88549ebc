/*
 * Unchecked exception for cancelled work. Its simple name matches java.lang.InterruptedException,
 * so code in this package gets this class unless it names the JDK one.
 */
package cn.mivaro.translator.util.interruptable;

public class InterruptedException extends RuntimeException{

	private static final long serialVersionUID = 1L;

	public InterruptedException(String detailMessage) {
		super(detailMessage);
		
		initCause(null);
	}

	public InterruptedException(String detailMessage, Throwable throwable) {
		super(detailMessage);
		
		initCause(throwable);
	}

	public InterruptedException(Throwable throwable) {
		super(throwable);
	}

}
