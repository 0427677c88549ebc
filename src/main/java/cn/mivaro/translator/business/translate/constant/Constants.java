/*
 * Groups constants for the translation feature: the table and column names for saved translation
 * items, a preference key, handler message codes, supported translation directions and language
 * codes. Recognition and translation take different codes for the same language, so each has its
 * own constant.
 */
package cn.mivaro.translator.business.translate.constant;

public class Constants {

    // 数据库表常量
    public static final class Database {
        /**
         * Table name; the constants below it name the table's columns.
         */
        public static final String TB_TRANSLATEITEM = "TB_TranslateItem";
        public static final String TRANSLATEITEM_KEY = "key";
        public static final String TRANSLATEITEM_SRCTXT = "sourceTxt";
        public static final String TRANSLATEITEM_SRCLANG = "sourceLang";
        public static final String TRANSLATEITEM_TRANSTXT = "translationTxt";
        public static final String TRANSLATEITEM_TRANSLANG = "translationLang";
        public static final String TRANSLATEITEM_AUDIOPATH = "audioPath";
    }

    public static final class SharedPreferenceKey {
        public static final String REMATCH = "language_rematch";
    }

    public static final class HandlerCode {
        /**
         * The two message codes differ so a handler can tell a hidden float from a failed
         * translation.
         */
        public static final int TRANSLATE_PAGE_FLOAT_DISAPPEAR = 0x2;

        public static final int TRANSLATE_PAGE_TRANSLATE_FAIL = 0x1;
    }

    public static final class Data {
        /**
         * Each entry is a source and a target joined by a hyphen, e.g. "zh-en" is Chinese to
         * English; every direction is listed in both orders.
         */
        public static String[] translate_page_baidu_support_orient = new String[]{"zh-en", "en-zh", "zh-yue", "yue-zh", "zh-jp", "jp-zh",
                "zh-kor", "kor-zh", "zh-fra", "fra-zh", "zh-spa", "spa-zh", "zh-th", "th-zh", "zh-ara", "ara-zh", "zh-ru", "ru-zh",
                "en-jp","jp-en" ,"en-th", "th-en", "en-ara","ara-en", "en-spa", "spa-en", "en-pt","pt-en"};

        public static String YUE_LANG_CODE = "zh-HK"; //粤语识别引擎的语言参数
        public static String CHI_LANG_CODE = "zh-CN"; //中文识别引擎的语言参数
        public static String YUE_BAIDU_LANG_CODE = "yue"; //粤语百度翻译的语言参数
        public static String CHI_BAIDU_LANG_CODE = "zh"; //中文百度翻译的语言参数

    }


}
