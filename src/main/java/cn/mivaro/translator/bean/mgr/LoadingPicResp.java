/*
 * Parsed splash-screen reply: a picture list, a click link, a validity flag and a date range. The
 * dates are plain yyyy-MM-dd strings of the kind LoadingPicReqInfo.todayIsValidate parses, and
 * that method treats unparsable dates as out of range.
 */
package cn.mivaro.translator.bean.mgr;

import cn.mivaro.translator.annotation.FieldProp;
import cn.mivaro.translator.annotation.ResponseObject;
import cn.mivaro.translator.bean.pub.RespBase;
import cn.mivaro.translator.business.load.bean.PicInfo;

import java.util.ArrayList;

/**
 * 闪屏页信息的响应：图片列表、点击链接、是否有效及有效期（yyyy-MM-dd）
 */
@ResponseObject
public class LoadingPicResp extends RespBase {

	// 闪屏图片
	@FieldProp(type = "list")
	private ArrayList<PicInfo> picInfos;
	// 点击图片打开的链接
	@FieldProp
	private String link;
	// 闪屏是否有效
	@FieldProp
	private boolean validate;
	// 有效期开始日期
	@FieldProp
	private String valstarttime;
	// 有效期结束日期
	@FieldProp
	private String valendtime;

	public ArrayList<PicInfo> getPicInfos() {
		return picInfos;
	}

	public String getLink() {
		return link;
	}

	public boolean isValidate() {
		return validate;
	}

	public String getValstarttime() {
		return valstarttime;
	}

	public String getValendtime() {
		return valendtime;
	}
}
