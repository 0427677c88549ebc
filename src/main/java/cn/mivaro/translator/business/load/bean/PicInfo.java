/*
 * A single splash picture entry whose only field is the picture url.
 */
package cn.mivaro.translator.business.load.bean;

import cn.mivaro.translator.annotation.FieldProp;
import cn.mivaro.translator.annotation.ValueObject;

/**
 * 闪屏图片信息
 */
@ValueObject
public class PicInfo {

	// 图片地址（相对图片服务器的路径）
	@FieldProp
	private String url;

	public String getUrl() {
		return url;
	}
}
