/*
 * Text translation GET request. setText stores the text Base64-encoded and then URL-encoded, and
 * getText undoes only the URL encoding.
 */
package cn.mivaro.translator.bean.translate;

import cn.mivaro.translator.annotation.RequestObject;
import cn.mivaro.translator.business.translate.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

@RequestObject(havePara = true, requestType = "get", hwUrl = "http://www.translator.example", hwPath = "/lvxingxiang/translate_a.html")
public class TranslateReq {

	private String client = "it"; //$NON-NLS-1$
	private String hl = "en"; //$NON-NLS-1$;
	private String ie = "UTF-8"; //$NON-NLS-1$
	private String oe = "UTF-8"; //$NON-NLS-1$
	private String sl;
	private String text;
	private String tl;

	public String getClient() {
		return client;
	}

	public void setClient(String client) {
		this.client = client;
	}

	public String getHl() {
		return hl;
	}

	public void setHl(String hl) {
		this.hl = hl;
	}

	public String getIe() {
		return ie;
	}

	public void setIe(String ie) {
		this.ie = ie;
	}

	public String getOe() {
		return oe;
	}

	public void setOe(String oe) {
		this.oe = oe;
	}

	public String getSl() {
		return sl;
	}

	public void setSl(String sl) {
		this.sl = sl;
	}

	public String getTl() {
		return tl;
	}

	public void setTl(String tl) {
		this.tl = tl;
	}

	public String getText() {
		String newText = text;
		try {
			// Returns the Base64 form, not the original text; if the charset is unsupported, the
			// stored value is returned as is.
			newText = URLDecoder.decode(newText, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		return newText;
	}

	public void setText(String text) {
		String base64Text = null;
		try {
			base64Text = Base64.encode(text);
			// URL encoding turns Base64 characters such as +, / and = into %2B, %2F and %3D.
			base64Text = URLEncoder.encode(base64Text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// If UTF-8 is reported unsupported, only the Base64 form is stored.
			base64Text = Base64.encode(text);
		}
		this.text = base64Text;
	}

}
