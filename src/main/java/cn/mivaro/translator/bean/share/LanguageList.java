/*
 * Process-wide list of languages, loaded from the language.json asset into a static singleton,
 * shared through CacheUtils and looked up by code.
 */
package cn.mivaro.translator.bean.share;

import cn.mivaro.translator.annotation.FieldProp;
import cn.mivaro.translator.annotation.ValueObject;
import cn.mivaro.translator.json.SCJsonParser;
import cn.mivaro.translator.util.CacheUtils;

import java.util.ArrayList;

@ValueObject
public class LanguageList {
	@FieldProp(type = "list")
	ArrayList<Language> languages;

	@FieldProp(hide = true)
	private static LanguageList languageList = null;

	private LanguageList() {
	}

	public static void init() {
		// Reloads only when nothing is loaded or an earlier parse left languages null. A parse
		// failure is printed and leaves languages null.
		if (languageList == null || languageList.languages == null) {
			languageList = new LanguageList();
			try {
				SCJsonParser.parseAssets(languageList, "language.json");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Caches the list under total_languages only when it holds at least one language.
			if (languageList.languages != null && languageList.languages.size() > 0) {
				CacheUtils.getInstance().addData("total_languages", languageList.languages);
			}
		}
	}

	public static void clearLanguageList() {
		// The next init call parses the asset again.
		languageList = null;
	}

	// Without a match, the last language in the list is returned
	public static Language getLangCode(String code) {
		// Requires init to have loaded a list, and code must be non-null; it matches either
		// langCode or baiduLangCode. An empty list returns null.
		Language result = null;
		int langLength = languageList.languages.size();
		for (int j = 0; j < langLength; j++) {
			result = languageList.languages.get(j);
			if (code.equals(result.getLangCode()) || code.equals(result.getBaiduLangCode())) {
				break;
			}
		}
		return result;
	}
}
