/*
 * Base for parsed server responses that keeps a display message.
 */
package cn.mivaro.translator.bean.network;

import cn.mivaro.translator.R;
import cn.mivaro.translator.MainApplication;
import cn.mivaro.translator.http.params.Result;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;

public abstract class Response extends Result implements Serializable {
	private static final long serialVersionUID = 1L;

	private String msg = "";

	public String getMsg() {
		return msg;
	}

	/**
	 * Stores the first value the parsed JSON object yields, e.g. {"error":"timeout"} gives
	 * "timeout". Input that fails to parse, parses to null or is an empty object falls back to the
	 * localized network-error string.
	 */
	public void setMsg(String msg) {
		try {
			JSONObject jobject = JSONObject.parseObject(msg);
			Collection<Object> data = jobject.values();
			Iterator<Object> it = data.iterator();
			if (it.hasNext()) {
				this.msg = String.valueOf(it.next());
			} else {
				throw new Exception();
			}
		} catch (Exception e) {
			this.msg = MainApplication.getInstance().getString(R.string.advise_suitcase_wrong_internet);
		}
	}

}
