/*
 * One pair of source and translated text, as found in each element of a Baidu trans_result array.
 */
package cn.mivaro.translator.bean.share;

import cn.mivaro.translator.annotation.FieldProp;
import cn.mivaro.translator.annotation.ValueObject;

/**
 * 百度翻译结果中的一条：原文与译文
 */
@ValueObject
public class BaiduTranslate {

	@FieldProp
	private String src;
	@FieldProp
	private String dst;

	public String getSrc() {
		return src;
	}

	public String getDst() {
		return dst;
	}
}
