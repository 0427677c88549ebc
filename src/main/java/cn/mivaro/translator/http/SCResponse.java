package cn.mivaro.translator.http;

import cn.mivaro.translator.util.ErrorInfo;

import java.io.Serializable;
import java.util.Observable;

/**
 * 响应：持有响应对象，加载完成或出错时通知观察者（出错时数据为ErrorInfo）
 */
public class SCResponse<T> extends Observable implements Serializable {
	private static final long serialVersionUID = 1L;

	private T response;

	public SCResponse(Class<T> clazz) {
		try {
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
		setChanged();
		notifyObservers();
	}

	public void notifyError(String msg) {
		setChanged();
		notifyObservers(new ErrorInfo(msg));
	}
}
