/*
 * Value object for an upload result: task ID, redirection URL, new content entries and catalog
 * IDs, each null until set.
 */
package cn.mivaro.translator.bean.share;

import cn.mivaro.translator.annotation.ArrayDesc;
import cn.mivaro.translator.annotation.ValueObject;

@ValueObject
public class UploadResult {
	String uploadTaskID = null;
	String redirectionUrl = null;
	/**
	 * ArrayDesc names this array newContentIDList with newContent elements, each held as a
	 * NewContent.
	 */
	@ArrayDesc(arrName = "newContentIDList", eleName = "newContent")
	NewContent[] newContentIDList = null;
	/**
	 * Catalog IDs are plain strings, listed under catalogIDList with String elements.
	 */
	@ArrayDesc(arrName = "catalogIDList", eleName = "String")
	String[] catalogIDList = null;

	public UploadResult() {
	}

	public String getUploadTaskID() {
		return uploadTaskID;
	}

	public void setUploadTaskID(String uploadTaskID) {
		this.uploadTaskID = uploadTaskID;
	}

	public String getRedirectionUrl() {
		return redirectionUrl;
	}

	public void setRedirectionUrl(String redirectionUrl) {
		this.redirectionUrl = redirectionUrl;
	}

	public NewContent[] getNewContentIDList() {
		return newContentIDList;
	}

	public void setNewContentIDList(NewContent[] newContentIDList) {
		this.newContentIDList = newContentIDList;
	}

	public String[] getCatalogIDList() {
		return catalogIDList;
	}

	public void setCatalogIDList(String[] catalogIDList) {
		this.catalogIDList = catalogIDList;
	}

}
