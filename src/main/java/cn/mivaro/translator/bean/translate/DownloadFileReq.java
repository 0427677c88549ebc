/*
 * Describes one download: the source URL, the directory to save into and the file name.
 * DownLoadFileThread creates the directory if needed and writes the file under it with that name.
 */
package cn.mivaro.translator.bean.translate;

import java.io.Serializable;

/**
 * 文件下载请求：下载地址、保存目录和文件名（随SCRequest放入Bundle，故可序列化）
 */
public class DownloadFileReq implements Serializable {

	/**
	 * A fixed value keeps serialized instances readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;

	// 下载地址
	private String downloadURL;
	// 保存目录
	private String savedPath;
	// 保存的文件名
	private String fileName;

	public String getDownloadURL() {
		return downloadURL;
	}

	public void setDownloadURL(String downloadURL) {
		this.downloadURL = downloadURL;
	}

	public String getSavedPath() {
		return savedPath;
	}

	public void setSavedPath(String savedPath) {
		this.savedPath = savedPath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
