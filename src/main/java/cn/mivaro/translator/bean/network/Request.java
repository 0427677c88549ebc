/*
 * Base for signed API requests: getParams lets the subclass fill its own fields through
 * buildRequestParams, then appends the shared uid, ts and sig fields.
 */
package cn.mivaro.translator.bean.network;

import cn.mivaro.translator.http.params.Url;
import cn.mivaro.translator.util.Config;

import java.io.Serializable;

public abstract class Request extends Url implements Serializable {

	private static final long serialVersionUID = 1L;

	@Override
	public final Params getParams() {

		Params params = new Params();

		buildRequestParams(params);
		encodeRequestParams(params);

		return params;
	}

	private void encodeRequestParams(Params params) {
		/** 附加通用字段 **/

		long time = System.currentTimeMillis();

		String username = "suitcase";

		params.put("uid", username);

		// ts is epoch milliseconds, so sig changes on each getParams call.
		params.put("ts", time + "");

		// sig is Config.toMd5 over the username, a fixed salt and the same ts, joined in that
		// order.
		String sig = Config.toMd5(username + ":::YOUR_SIGNING_SALT:::" + time);

		params.put("sig", sig);
	}

	protected abstract void buildRequestParams(Params params);

}
