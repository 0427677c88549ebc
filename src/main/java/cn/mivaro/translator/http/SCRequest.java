/*
 * Wraps one request object with what a sender needs while it runs: observers waiting for the
 * result, a cancel flag and the open connection. DownLoadFileThread stores its connection here, so
 * disconnect and startTimeOutCount can act on it later.
 */
package cn.mivaro.translator.http;

import cn.mivaro.translator.annotation.RequestObject;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

/**
 * 请求：请求对象、观察者、取消标志和连接
 */
public class SCRequest<T> implements Serializable {
	private static final long serialVersionUID = 1L;

	private T request;
	/**
	 * Transient fields are not serialized, so a deserialized copy has null observers and a null
	 * connection.
	 */
	private transient List<Observer> observers = new ArrayList<Observer>();
	/**
	 * volatile makes a cancel set on one thread visible to the thread doing the request.
	 */
	private volatile boolean cancel;
	private transient HttpURLConnection connection;

	public SCRequest(T request) {
		this.request = request;
	}

	public T getRequest() {
		return request;
	}

	public void addObserver(Observer observer) {
		observers.add(observer);
	}

	public List<Observer> getObservers() {
		return observers;
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

	public void setConnection(HttpURLConnection connection) {
		this.connection = connection;
	}

	/**
	 * 读取超时与连接超时相同，取自请求对象的注解
	 */
	public void startTimeOutCount() {
		if (connection != null) {
			// The request class must carry @RequestObject; otherwise getAnnotation returns null
			// and this line throws. Nothing happens until a connection has been set.
			connection.setReadTimeout(request.getClass().getAnnotation(RequestObject.class).timeout());
		}
	}

	public void disconnect() {
		if (connection != null) {
			connection.disconnect();
		}
	}
}
