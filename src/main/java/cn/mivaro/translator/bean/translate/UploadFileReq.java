/*
 * Holds the fields of one upload request, with a single content entry set through the list setter.
 * The class annotations carry the field order, command name and path, and the array field carries
 * its list and element names, for whatever code reads these annotations. Plain getters and setters
 * expose each field.
 */
package cn.mivaro.translator.bean.translate;

import cn.mivaro.translator.annotation.ArrayDesc;
import cn.mivaro.translator.annotation.Order;
import cn.mivaro.translator.annotation.RequestObject;
import cn.mivaro.translator.bean.share.UploadContentInfo;

/**
 * The names in sort match the field names below, in their declaration order.
 */
@Order(sort = "ownerMSISDN,fileCount,totalSize,uploadContentList,newCatalogName,parentCatalogID")
@RequestObject(command = "pcUploadFileRequest", hwPath = "/richlifeApp/devapp/IUploadAndDownload")
public class UploadFileReq {

	private String ownerMSISDN;
	/**
	 * fileCount and totalSize stay 0 unless their setters are called.
	 */
	private int fileCount;
	private int totalSize;

	/**
	 * The list is named uploadContentList and each element uploadContentInfo.
	 */
	@ArrayDesc(arrName = "uploadContentList", eleName = "uploadContentInfo")
	private UploadContentInfo[] uploadContentList;

	private String newCatalogName;
	private String parentCatalogID;

	/**
	 * @return ownerMSISDN
	 */
	public String getOwnerMSISDN() {
		return ownerMSISDN;
	}

	/**
	 * @param ownerMSISDN
	 *            要设置的 ownerMSISDN
	 */
	public void setOwnerMSISDN(String ownerMSISDN) {
		this.ownerMSISDN = ownerMSISDN;
	}

	/**
	 * @return fileCount
	 */
	public int getFileCount() {
		return fileCount;
	}

	/**
	 * @param fileCount
	 *            要设置的 fileCount
	 */
	public void setFileCount(int fileCount) {
		this.fileCount = fileCount;
	}

	/**
	 * @return totalSize
	 */
	public int getTotalSize() {
		return totalSize;
	}

	/**
	 * @param totalSize
	 *            要设置的 totalSize
	 */
	public void setTotalSize(int totalSize) {
		this.totalSize = totalSize;
	}

	/**
	 * @return uploadContentList
	 */
	public UploadContentInfo[] getUploadContentList() {
		// Returns the stored array itself, which is null until setUploadContentList has been
		// called.
		return uploadContentList;
	}

	/**
	 * @param uploadContentInfo
	 *            要设置的 uploadContentInfo
	 */
	public void setUploadContentList(UploadContentInfo uploadContentInfo) {
		// Each call replaces the list with a new one-element array, so calling it twice keeps only
		// the second entry, and passing null gives an array of length 1 that holds null.
		this.uploadContentList = new UploadContentInfo[1];
		this.uploadContentList[0] = uploadContentInfo;
	}

	/**
	 * @return newCatalogName
	 */
	public String getNewCatalogName() {
		return newCatalogName;
	}

	/**
	 * @param newCatalogName
	 *            要设置的 newCatalogName
	 */
	public void setNewCatalogName(String newCatalogName) {
		this.newCatalogName = newCatalogName;
	}

	/**
	 * @return parentCatalogID
	 */
	public String getParentCatalogID() {
		return parentCatalogID;
	}

	/**
	 * @param parentCatalogID
	 *            要设置的 parentCatalogID
	 */
	public void setParentCatalogID(String parentCatalogID) {
		this.parentCatalogID = parentCatalogID;
	}
}
