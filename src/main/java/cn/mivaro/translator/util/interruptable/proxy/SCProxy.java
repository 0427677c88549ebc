/*
 * Wraps an ICTrans and forwards each of its four calls, with the same arguments, to that target.
 * The private constructor means instances come only from getProxyObject, which returns the wrapper
 * typed as ICTrans.
 */
package cn.mivaro.translator.util.interruptable.proxy;

import cn.mivaro.translator.business.translate.bean.TranslateItem;
import cn.mivaro.translator.http.SCRequest;
import cn.mivaro.translator.ic.ICTrans;

public class SCProxy implements ICTrans {
	
	private ICTrans target;
	
	private SCProxy(ICTrans target){
		this.target = target;
	}
	
	public static ICTrans getProxyObject(ICTrans target) {
		return new SCProxy(target);
	}

	@Override
	public void translate(SCRequest<?> ndRequest) {
		target.translate(ndRequest);
	}

	@Override
	public void textToSpeech(SCRequest<?> ndRequest, TranslateItem item) {
		target.textToSpeech(ndRequest,item);
	}

	@Override
	public void speechToText(SCRequest<?> ndRequest) {
		target.speechToText(ndRequest);
	}

	@Override
	public void baiduTranslate(SCRequest<?> ndRequest) {
		target.baiduTranslate(ndRequest);
	}
	
}
