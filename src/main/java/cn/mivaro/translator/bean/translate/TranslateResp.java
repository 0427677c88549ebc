/*
 * Pairs a translation result text with the item it answers. trans comes from the parsed reply.
 * item has no FieldProp mark, so the caller attaches it through setItem.
 */
package cn.mivaro.translator.bean.translate;

import cn.mivaro.translator.annotation.FieldProp;
import cn.mivaro.translator.annotation.ResponseObject;
import cn.mivaro.translator.bean.pub.RespBase;
import cn.mivaro.translator.business.translate.bean.TranslateItem;

/**
 * 翻译接口的响应：{"trans":"..."}
 */
@ResponseObject
public class TranslateResp extends RespBase {

	// 请求时填好的翻译条目，不从json中解析
	private TranslateItem item;
	// 翻译结果
	@FieldProp
	private String trans;

	public TranslateItem getItem() {
		return item;
	}

	public void setItem(TranslateItem item) {
		this.item = item;
	}

	public String getTrans() {
		return trans;
	}

	public void setTrans(String trans) {
		this.trans = trans;
	}
}
