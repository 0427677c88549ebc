/*
 * Value object describing one language: its icon, display name and country, the codes used by each
 * speech and translation backend, and a UI selection flag. Fields are tagged with FieldProp so
 * they can be filled from JSON; LanguageList fills a list of these through SCJsonParser.
 */
package cn.mivaro.translator.bean.share;

import cn.mivaro.translator.annotation.FieldProp;
import cn.mivaro.translator.annotation.ValueObject;
import cn.mivaro.translator.util.StringUtils;

@ValueObject
public class Language {

	@FieldProp
	private String icon;
	@FieldProp
	private String langCode;
	@FieldProp
	private String baiduLangCode;
	@FieldProp
	private String nuanceLangCode;
	@FieldProp
	private String nuanceLangCodeVoice;
	@FieldProp
	private String nuanceLangCodeTTS;
	/**
	 * Selection state set at runtime through setSelected; its FieldProp is tagged hide, unlike the
	 * other fields.
	 */
	@FieldProp(hide = true)
	private boolean isSelected;
	@FieldProp
	private String languageName;
	/**
	 * Starts as an empty string rather than null, so getCountry returns "" when no country was
	 * set.
	 */
	@FieldProp
	private String country = "";
	@FieldProp
	private String lingyunLangCodeVoice;
	@FieldProp
	private String xunfeiLangCodeVoice;
	
	public String getXunfeiLangCodeVoice() {
		return xunfeiLangCodeVoice;
	}

	public void setXunfeiLangCodeVoice(String xunfeiLangCodeVoice) {
		this.xunfeiLangCodeVoice = xunfeiLangCodeVoice;
	}

	public String getLingyunLangCodeVoice() {
		return lingyunLangCodeVoice;
	}

	public void setLingyunLangCodeVoice(String lingyunLangCodeVoice) {
		this.lingyunLangCodeVoice = lingyunLangCodeVoice;
	}

	/**
	 * Falls back to nuanceLangCode when StringUtils.isNull reports the TTS code empty, e.g.
	 * nuanceLangCode "en_US" with no TTS code returns "en_US".
	 */
	public String getNuanceLangCodeTTS() {
		return StringUtils.isNull(nuanceLangCodeTTS) ? nuanceLangCode : nuanceLangCodeTTS;
	}

	public void setNuanceLangCodeTTS(String nuanceLangCodeTTS) {
		this.nuanceLangCodeTTS = nuanceLangCodeTTS;
	}

	public String getNuanceLangCodeVoice() {
		return nuanceLangCodeVoice;
	}

	public void setNuanceLangCodeVoice(String nuanceLangCodeVoice) {
		this.nuanceLangCodeVoice = nuanceLangCodeVoice;
	}

	public String getBaiduLangCode() {
		return baiduLangCode;
	}

	public void setBaiduLangCode(String baiduLangCode) {
		this.baiduLangCode = baiduLangCode;
	}

	public String getNuanceLangCode() {
		return nuanceLangCode;
	}

	public void setNuanceLangCode(String nuanceLangCode) {
		this.nuanceLangCode = nuanceLangCode;
	}

	public boolean isHaveBaiduLangCode() {
		// False for null or the empty string; a string of spaces counts as present.
		return baiduLangCode != null && !"".equals(baiduLangCode);
	}

	public boolean isHaveNuanceLangCode() {
		// Same null-or-empty test as isHaveBaiduLangCode, applied to nuanceLangCode.
		return nuanceLangCode != null && !"".equals(nuanceLangCode);
	}


	public String getLanguageName() {
		return languageName;
	}

	public void setLanguageName(String languageName) {
		this.languageName = languageName;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getLangCode() {
		return langCode;
	}

	public void setLangCode(String langCode) {
		this.langCode = langCode;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}
	
	
}
