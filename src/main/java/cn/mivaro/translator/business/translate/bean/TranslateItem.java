/*
 * Holds one saved translation: the source text and its language, the translated text and its
 * language, a record key and an audio path. @ValueObject maps it to the TB_TranslateItem table,
 * and each @FieldProp names the column for its field. time is flagged dbField=false and skip=true.
 * The adapters URL-decode sourceTxt and translationTxt before display, and TranslateListNewAdapter
 * reads key directly to delete the row.
 */
package cn.mivaro.translator.business.translate.bean;

import cn.mivaro.translator.annotation.FieldProp;
import cn.mivaro.translator.annotation.ValueObject;

/**
 * 翻译内容信息类
 */
@ValueObject(tbName = "TB_TranslateItem")
public class TranslateItem extends cn.mivaro.translator.bean.pub.Module {
	// 原文输入内容
	@FieldProp(keyName = "sourceTxt")
	public String sourceTxt;
	// 输入内容对应的语言
	@FieldProp(keyName = "sourceLang")
	public String sourceLang;
	// 原文输入内容对应的翻译内容
	@FieldProp(keyName = "translationTxt")
	public String translationTxt;
	// 翻译内容对应的语言
	@FieldProp(keyName = "translationLang")
	public String translationLang;
	// 编号
	@FieldProp(keyName = "key")
	public String key;
	// 不存入数据库
	@FieldProp(dbField = false, skip=true)
	public String time;
	// 音频路径
	@FieldProp(keyName = "audioPath")
	public String audioPath;

	// get/set方法
	public String getSourceTxt() {
		return sourceTxt;
	}

	public void setSourceTxt(String sourceTxt) {
		this.sourceTxt = sourceTxt;
	}

	public String getSourceLang() {
		return sourceLang;
	}

	public void setSourceLang(String sourceLang) {
		this.sourceLang = sourceLang;
	}

	public String getTranslationTxt() {
		return translationTxt;
	}

	public void setTranslationTxt(String translationTxt) {
		this.translationTxt = translationTxt;
	}

	public String getTranslationLang() {
		return translationLang;
	}

	public void setTranslationLang(String translationLang) {
		this.translationLang = translationLang;
	}
	
	public String getAudioPath() {
		return audioPath;
	}

	public void setAudioPath(String audioPath) {
		this.audioPath = audioPath;
	}
	

}
