/*
 * Value object carrying metadata for one uploaded content item: its local file path, name, size,
 * description, digest, resource and complex content IDs, and tag list. It has only getters and
 * setters, and no field depends on another.
 */
package cn.mivaro.translator.bean.share;

import cn.mivaro.translator.annotation.ArrayDesc;
import cn.mivaro.translator.annotation.FieldProp;
import cn.mivaro.translator.annotation.ValueObject;

@ValueObject
public class UploadContentInfo {
	/**
	 * Local file path; its FieldProp is tagged hide, while the fields below carry no FieldProp.
	 */
	@FieldProp(hide = true)
	private String filePath;
	private String comlexCID;
	private String digest;
	private String[] resCID;
	private String contentName;
	private int contentSize;
	private String contentDesc;
	/**
	 * ArrayDesc gives the tag list the array name resCID and the element name ID.
	 */
	@ArrayDesc(arrName = "resCID", eleName = "ID")
	private String[] contentTAGList;

	/**
	 * Stays 0 until set.
	 */
	private int comlexFlag;

	public String getDigest() {
		return digest;
	}

	public void setDigest(String digest) {
		this.digest = digest;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getContentName() {
		return contentName;
	}

	public void setContentName(String contentName) {
		this.contentName = contentName;
	}

	public int getContentSize() {
		return contentSize;
	}

	public void setContentSize(int contentSize) {
		this.contentSize = contentSize;
	}

	public String getContentDesc() {
		return contentDesc;
	}

	public void setContentDesc(String contentDesc) {
		this.contentDesc = contentDesc;
	}

	public String[] getContentTAGList() {
		return contentTAGList;
	}

	public void setContentTAGList(String[] contentTAGList) {
		this.contentTAGList = contentTAGList;
	}

	public int getComlexFlag() {
		return comlexFlag;
	}

	public void setComlexFlag(int comlexFlag) {
		this.comlexFlag = comlexFlag;
	}

	public String getComlexCID() {
		return comlexCID;
	}

	public void setComlexCID(String comlexCID) {
		this.comlexCID = comlexCID;
	}

	public String[] getResCID() {
		return resCID;
	}

	public void setResCID(String[] resCID) {
		this.resCID = resCID;
	}

}
