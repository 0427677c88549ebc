/*
 * Abstract pair of an API address and its Params, both supplied by subclasses.
 */
package cn.mivaro.translator.http.params;

import cn.mivaro.translator.bean.network.Params;

/**
 * 请求地址和参数
 */
public abstract class Url {

	public abstract String getApi();

	public abstract Params getParams();
}
