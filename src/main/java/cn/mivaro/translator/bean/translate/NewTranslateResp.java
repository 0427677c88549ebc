/*
 * Translation response holding an integer result code and a NewTranslateItem; validate accepts it
 * only when result is 0.
 */
package cn.mivaro.translator.bean.translate;

import cn.mivaro.translator.annotation.FieldProp;
import cn.mivaro.translator.bean.network.Response;
import cn.mivaro.translator.business.translate.bean.NewTranslateItem;

public class NewTranslateResp extends Response {

	/**
	 * Starts at 0, so validate passes if this field is never filled.
	 */
	@FieldProp
	int result;
	@FieldProp
	NewTranslateItem response;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public NewTranslateItem getResponse() {
		return response;
	}

	public void setResponse(NewTranslateItem response) {
		this.response = response;
	}

	@Override
	public boolean validate() {
		return result == 0;
	}

}
