/*
 * Update-check request, a GET to the checkUpdate path carrying channel, platform, product name and
 * current version. Each field has its own setter and is never read back here.
 */
package cn.mivaro.translator.bean.mgr;

import cn.mivaro.translator.annotation.RequestObject;

/**
 * 版本升级检查请求
 */
@RequestObject(havePara = true, requestType = "get", hwUrl = "http://mgr.translator.example", hwPath = "/mgr/checkUpdate")
public class UpdateCheckReq {

	// 渠道
	private String channelName;
	// 平台
	private String platName;
	// 产品名称
	private String productName;
	// 当前版本
	private String version;

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public void setPlatName(String platName) {
		this.platName = platName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
