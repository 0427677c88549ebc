/*
 * Splash-screen data request, sent as a GET to the loading-picture path, with the app type as its
 * only field.
 */
package cn.mivaro.translator.bean.mgr;

import cn.mivaro.translator.annotation.RequestObject;

/**
 * 闪屏页信息请求
 */
@RequestObject(havePara = true, requestType = "get", hwUrl = "http://mgr.translator.example", hwPath = "/mgr/loadingPic")
public class LoadingPicReq {

	// 应用类型
	private String appType;

	public void setAppType(String appType) {
		this.appType = appType;
	}
}
