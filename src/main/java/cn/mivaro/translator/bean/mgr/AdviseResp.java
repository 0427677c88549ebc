/*
 * Holds the result code of a feedback reply as a string, read through getRstCode.
 */
package cn.mivaro.translator.bean.mgr;

import cn.mivaro.translator.annotation.FieldProp;
import cn.mivaro.translator.annotation.ResponseObject;
import cn.mivaro.translator.bean.pub.RespBase;

/**
 * 意见反馈的响应：{"rstCode":"1"}，1成功，0失败
 */
@ResponseObject
public class AdviseResp extends RespBase {

	@FieldProp
	private String rstCode;

	public String getRstCode() {
		return rstCode;
	}
}
