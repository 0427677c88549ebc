/*
 * Hashes a string with MD5 into lowercase hex; any failure, a null input included, becomes a
 * RuntimeException.
 */
package cn.mivaro.translator.util;

import java.security.MessageDigest;

public class Config {

	/**
	 * 字符串的MD5（32位小写十六进制）
	 */
	public static String toMd5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff avoids negative values, and %02x keeps leading zeros, so 16
				// bytes give 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
