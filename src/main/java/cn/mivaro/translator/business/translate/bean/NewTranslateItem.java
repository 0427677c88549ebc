/*
 * Plain holder for the languages and texts of one translation. All four fields start null until
 * set. The accessors keep a lowercase letter after get and set, as in getsText.
 */
package cn.mivaro.translator.business.translate.bean;

/**
 * 新翻译接口返回的翻译内容（fastjson按setter填充：sl、tl、sText、tText）
 */
public class NewTranslateItem {
	// 原文语言
	private String sl;
	// 译文语言
	private String tl;
	// 原文
	private String sText;
	// 译文
	private String tText;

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

	public String getsText() {
		return sText;
	}

	public void setsText(String sText) {
		this.sText = sText;
	}

	public String gettText() {
		return tText;
	}

	public void settText(String tText) {
		this.tText = tText;
	}
}
