package cn.mivaro.translator.http;

import cn.mivaro.translator.http.params.Result;

/**
 * after receive data, callback data to UI
 *
 */
interface Callback<T extends Result> {

	/**
	 * error occur
	 */
	void onError();

	/**
	 * run completed, release the resource
	 */
	void onComplete();

	/**
	 * receive no-success response code
	 */
	void onFailure(T result);

	/**
	 * success. receive correct data
	 *
	 * @param result response data
	 */
	void onSuccess(T result);
}
