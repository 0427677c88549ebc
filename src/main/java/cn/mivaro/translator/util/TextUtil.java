/*
 * Styles text in two parts split at the first "."; the text before it gets the big appearance and
 * the text after it gets the small one. The last result and its spans are kept in static fields
 * and replaced on each call.
 */
package cn.mivaro.translator.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;

/**
 * TextUtil
 * 为部分字符串调制大小和文字风格
 * 
 */
public class TextUtil {
	public static SpannableString string;
	private static TextAppearanceSpan bigSpan;
	private static TextAppearanceSpan smallSpan;

	/**以"."为界，前后两部分分别应用不同的文字风格
	 * @param context 上下文
	 * @param text 待转化字符串
	 * @param big "."之前部分的风格
	 * @param small "."之后部分的风格
	 * @return string 调制后的字符串
	 */
	public static Spannable getString(Context context, String text, int big, int small) {
		string = new SpannableString(text);
		bigSpan = new TextAppearanceSpan(context, big);
		smallSpan = new TextAppearanceSpan(context, small);
		
		// For "12.50" the split index is 2, so "12" gets big.
		int dot = text.contains(".") ? text.indexOf(".") : text.length(); // 没有"."时整段应用big风格
		string.setSpan(bigSpan, 0, dot, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		
		
		// Continuing "12.50", small covers index 3 to 5, "50"; with no dot or a trailing dot,
		// min() makes this an empty range at the end.
		string.setSpan(smallSpan, Math.min(dot + 1, text.length()), text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

		return string;
	}
}
