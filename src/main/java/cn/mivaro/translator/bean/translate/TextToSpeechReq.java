/*
 * Text-to-speech GET request holding client, text, target language tl and input encoding ie.
 */
package cn.mivaro.translator.bean.translate;

import cn.mivaro.translator.annotation.RequestObject;
import cn.mivaro.translator.business.translate.util.Base64;

@RequestObject(havePara = true, requestType = "get", hwUrl = "http://www.translator.example", hwPath = "/lvxingxiang/translate_tts.html")
public class TextToSpeechReq {

	private String client = "it"; //$NON-NLS-1$
	private String text;
	private String tl;
	private String ie = "UTF-8"; //$NON-NLS-1$

	public String getClient() {
		return client;
	}

	public void setClient(String client) {
		this.client = client;
	}

	public String getIe() {
		return ie;
	}

	public void setIe(String ie) {
		this.ie = ie;
	}

	public String getTl() {
		return tl;
	}

	public void setTl(String tl) {
		this.tl = tl;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		// Stores the Base64 form, so getText returns encoded text, not the original.
		this.text = Base64.encode(text);
	}
}
