/*
 * Response for an upload call, holding an integer result code, a description and the UploadResult.
 */
package cn.mivaro.translator.bean.translate;

import cn.mivaro.translator.annotation.ResponseObject;
import cn.mivaro.translator.bean.share.UploadResult;

@ResponseObject
public class UpFileFirstResultResp {
	private int resultCode;
	private String desc;
	private UploadResult uploadResult;

	public UpFileFirstResultResp() {

	}

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public UploadResult getUploadResult() {
		return uploadResult;
	}

	public void setUploadResult(UploadResult uploadResult) {
		this.uploadResult = uploadResult;
	}

	/**
	 * The desc field is exposed under the name description, so callers use getDescription and
	 * setDescription.
	 */
	public String getDescription() {
		return desc;
	}

	public void setDescription(String description) {
		this.desc = description;
	}

}
