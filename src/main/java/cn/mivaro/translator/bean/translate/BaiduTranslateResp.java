/*
 * Parsed Baidu translation reply holding the source and target languages and the list of result
 * pairs.
 */
package cn.mivaro.translator.bean.translate;

import cn.mivaro.translator.annotation.FieldProp;
import cn.mivaro.translator.annotation.ResponseObject;
import cn.mivaro.translator.bean.pub.RespBase;
import cn.mivaro.translator.bean.share.BaiduTranslate;

import java.util.ArrayList;

/**
 * 百度翻译的响应：{"from":"zh","to":"yue","trans_result":[{"src":"...","dst":"..."}]}
 */
@ResponseObject
public class BaiduTranslateResp extends RespBase {

	@FieldProp
	private String from;
	@FieldProp
	private String to;
	/**
	 * The type attribute marks this field as a list whose elements are BaiduTranslate pairs.
	 */
	@FieldProp(type = "list")
	private ArrayList<BaiduTranslate> trans_result;

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public ArrayList<BaiduTranslate> getTrans_result() {
		return trans_result;
	}
}
