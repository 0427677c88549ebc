/*
 * Extends the HTTP library's RequestParams with helpers that read the collected name-value pairs
 * back: a first-match lookup and a query string fit for logging. Both buildParams hooks are empty
 * here.
 */
package cn.mivaro.translator.bean.network;

import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class Params extends RequestParams implements Serializable {

	private static final long serialVersionUID = 1L;

	public void buildParams(Params params) {

	}

	/**
	 * Formats an index in brackets, e.g. 3 gives "[3]".
	 */
	protected String formatPosition(int i) {
		return "[" + i + "]";
	}

	public void buildParams(int pos, Params params) {

	}

	/**
	 * Scans the pairs in list order and returns the value of the first one whose name equals tag,
	 * or null when none matches.
	 */
	public String getStringVlaue(String tag) {
		String reslut=null;
		List<BasicNameValuePair> p = super.getParamsList();
		for (int i = 0; i < p.size(); i++) {
			BasicNameValuePair bnvp = p.get(i);
			if (bnvp.getName().equals(tag)) {
				reslut = bnvp.getValue();
				break;
			}
		}
		return reslut;
	}
	
	public String getParamsStringWithoutPhoto(){
		StringBuffer result = new StringBuffer();
		List<BasicNameValuePair> p = super.getParamsList();
		for (int i = 0; i < p.size(); i++) {
			BasicNameValuePair bnvp = p.get(i);
			// Names containing both "photoDto" and "content" get LONGDATA instead of their value,
			// and every pair ends with "&", e.g. a=1&photoDto[0].content=LONGDATA&.
			if(bnvp.getName().contains("photoDto") && bnvp.getName().contains("content")){
				result.append(bnvp.getName()+"=LONGDATA&");
			}else{
				result.append(bnvp.getName()+"="+bnvp.getValue()+"&");
			}
		}
		return result.toString();
	}
}
