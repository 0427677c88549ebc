/*
 * Baidu translation request: a GET to the Baidu API translate path carrying the text and the
 * source and target language codes. Its fields are only set here, never read.
 */
package cn.mivaro.translator.bean.translate;

import cn.mivaro.translator.annotation.RequestObject;

/**
 * 百度翻译请求，参数按字段名拼到URL上
 */
@RequestObject(havePara = true, requestType = "get", hwUrl = "http://api.fanyi.baidu.com", hwPath = "/api/trans/vip/translate")
public class BaiduTranslateReq {

	// 原文（已URL编码）
	private String q;
	// 原文语言（百度语言代码）
	private String from;
	// 目标语言（百度语言代码）
	private String to;

	public void setQ(String q) {
		this.q = q;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setTo(String to) {
		this.to = to;
	}
}
