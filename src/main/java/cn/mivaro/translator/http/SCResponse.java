/*
 * Holds the result object of a request and tells its observers when the request finishes. The
 * constructor creates an empty result from the given class for the sender to fill. Observers
 * receive null on success and an ErrorInfo on failure.
 */
package cn.mivaro.translator.http;

import android.os.Handler;
import android.os.Looper;

import cn.mivaro.translator.util.ErrorInfo;

import java.io.Serializable;
import java.util.Observable;

/**
 * 响应：持有响应对象，加载完成或出错时在主线程通知观察者（出错时数据为ErrorInfo）
 */
public class SCResponse<T> extends Observable implements Serializable {
	private static final long serialVersionUID = 1L;

	private T response;

	public SCResponse(Class<T> clazz) {
		try {
			// The class needs an accessible no-argument constructor. Any failure to create it
			// becomes an unchecked exception.
			response = clazz.newInstance();
		} catch (Exception e) {
			throw new RuntimeException("Cannot create response object: " + clazz.getName(), e);
		}
	}

	public T getResponse() {
		return response;
	}

	public void setResponse(T response) {
		this.response = response;
	}

	public void notifyLoaded() {
		notifyOnMainThread(null);
	}

	public void notifyError(String msg) {
		notifyOnMainThread(new ErrorInfo(msg));
	}

	// 观察者（界面）只能在主线程更新视图，而请求在后台线程完成
	private void notifyOnMainThread(final Object data) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// setChanged must come first; otherwise Observable skips the notification.
				setChanged();
				notifyObservers(data);
			}
		});
	}
}
