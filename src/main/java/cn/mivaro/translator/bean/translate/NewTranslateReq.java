/*
 * Text translation request that puts source language sl, target language tl and the text sText
 * into the params; Request.getParams then adds uid, ts and sig.
 */
package cn.mivaro.translator.bean.translate;

import cn.mivaro.translator.bean.network.Params;
import cn.mivaro.translator.bean.network.Request;

public class NewTranslateReq extends Request {

	private String sl;
	private String tl;
	private String sText;

	public String getSl() {
		return sl;
	}

	@Override
	public String getApi() {
		return "http://api.translator.example/translate/google";
	}

	public void setSl(String sl) {
		this.sl = sl;
	}

	public String getTl() {
		return tl;
	}

	public void setTl(String tl) {
		this.tl = tl;
	}

	public String getsText() {
		return sText;
	}

	public void setsText(String sText) {
		this.sText = sText;
	}

	@Override
	protected void buildRequestParams(Params params) {
		// Each field is passed to put as it stands, including when it was never set.
		params.put("sl", sl);
		params.put("tl", tl);
		params.put("sText", sText);

	}

}
