/*
 * Base class for an HTTP call that is also its own callback: values are stored by key in a small
 * map, and get or post hands the subclass's result type to a builder before sending to a Url. The
 * callback hooks do nothing by default.
 */
package cn.mivaro.translator.http;

import cn.mivaro.translator.http.params.Result;
import cn.mivaro.translator.http.params.Url;

import java.util.HashMap;

public abstract class WHttp<T extends Result> implements Callback<T> {
	public static final int FAILURE = -1;
	public static final int SUCESS = 0;
	private Builder<T> httpBuilder = new Builder<T>(this);
	private HashMap<String, Object> dataMap = new HashMap<String, Object>(3);

	public final void put(String key, Object value) {
		dataMap.put(key, value);
	}

	protected final String getString(String key) {
		Object obj = dataMap.get(key);
		// Non-null values come back through String.valueOf, so a stored number returns as its text
		// form.
		return obj == null ? null : String.valueOf(obj);
	}

	public final void get(Url url) {
		httpBuilder.setClass(getType());
		httpBuilder.get(url);
	}

	public final void post(Url url) {
		httpBuilder.setClass(getType());
		httpBuilder.post(url);
	}

	@Override
	public void onError() {
	}

	@Override
	public void onFailure(T resp) {
	}

	@Override
	public void onSuccess(T resp) {
	}

	@Override
	public void onComplete() {
	}

	public abstract Class<T> getType();

}
