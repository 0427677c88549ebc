/*
 * Carries the fields of a feedback submission. The annotation marks it as a GET with parameters,
 * sent to the feedback path on the management host. All fields start null and are only written
 * through setters; the class has no getters.
 */
package cn.mivaro.translator.bean.mgr;

import cn.mivaro.translator.annotation.RequestObject;

/**
 * 意见反馈请求
 */
@RequestObject(havePara = true, requestType = "get", hwUrl = "http://mgr.translator.example", hwPath = "/mgr/feedback")
public class FeedbackReq {

	// 用户标识（设备码）
	private String userPkId;
	// 产品名称
	private String productName;
	// 平台名称
	private String platformName;
	// 产品版本
	private String productVersion;
	// 渠道
	private String productChannel;
	// 提交类型
	private String submitType;
	// 反馈内容：邮箱 + "/n" + 反馈文字
	private String submitInfo;

	public void setUserPkId(String userPkId) {
		this.userPkId = userPkId;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setPlatformName(String platformName) {
		this.platformName = platformName;
	}

	public void setProductVersion(String productVersion) {
		this.productVersion = productVersion;
	}

	public void setProductChannel(String productChannel) {
		this.productChannel = productChannel;
	}

	public void setSubmitType(String submitType) {
		this.submitType = submitType;
	}

	public void setSubmitInfo(String submitInfo) {
		this.submitInfo = submitInfo;
	}
}
