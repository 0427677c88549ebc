/*
 * Blank checks for strings: null and whitespace-only text count as empty, and isNumberNull also
 * treats zero values as empty.
 */
package cn.mivaro.translator.util;

/**
 * 字符串工具类
 * 
 */
public class StringUtils {
	public static boolean isNull(String check) {
		return (check == null || "".equals(check.trim()));
	}

	/**
	 * Text that is neither blank nor a number makes Double.parseDouble throw
	 * NumberFormatException.
	 */
	public static boolean isNumberNull(String check) {
		return (check == null || "".equals(check.trim())
				|| "0".equals(check.trim()) || "0.0".equals(check.trim()) || Double
				.parseDouble(check.trim()) == 0);
	}
}
