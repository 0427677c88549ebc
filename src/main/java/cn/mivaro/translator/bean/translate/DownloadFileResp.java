/*
 * Result of a download. DownLoadFileThread fills in the absolute local path just before it reports
 * success.
 */
package cn.mivaro.translator.bean.translate;

import cn.mivaro.translator.annotation.ResponseObject;

import java.io.Serializable;

/**
 * 文件下载结果：下载完成后文件的本地路径（随SCResponse放入Bundle，故可序列化）
 */
@ResponseObject
public class DownloadFileResp implements Serializable {

	private static final long serialVersionUID = 1L;

	// 本地路径
	private String localPath;

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}
}
