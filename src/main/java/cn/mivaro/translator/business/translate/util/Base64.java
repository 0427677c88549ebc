/*
 * Base64 for UTF-8 text that uses the symbol table and pad character from Shared instead of a
 * fixed alphabet. encode packs three bytes into 24 bits and writes four symbols; decode rebuilds
 * bytes from six-bit symbols.
 */
package cn.mivaro.translator.business.translate.util;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * 按Shared中的编码字符表做Base64编码和解码（文本为UTF-8）
 */
public class Base64 {

	public static String encode(String text) {
		byte[] data;
		try {
			data = text.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			data = text.getBytes();
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < data.length; i += 3) {
			int b = (data[i] & 0xff) << 16;
			int n = Math.min(3, data.length - i);
			if (n > 1) b |= (data[i + 1] & 0xff) << 8;
			if (n > 2) b |= data[i + 2] & 0xff;
			for (int j = 0; j < 4; j++) {
				// j <= n sets how many symbols carry data: n bytes give n+1 symbols and the rest
				// are pad. For example, one byte gives two symbols and two pads.
				sb.append(j <= n ? Shared.chars.charAt((b >> (18 - 6 * j)) & 0x3f) : Shared.pad);
			}
		}
		return sb.toString();
	}

	public static String decode(String text) {
		try {
			return new String(decode(text.getBytes("UTF-8")), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return new String(decode(text.getBytes()));
		}
	}

	public static byte[] decode(byte[] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int b = 0;
		int bits = 0;
		for (int i = 0; i < data.length; i++) {
			// Bytes above 127 become negative ints that are never found, so they are skipped like
			// any unknown character.
			int v = Shared.chars.indexOf(data[i]);
			if (v < 0) {
				continue; // 跳过填充符和其他字符
			}
			b = (b << 6) | v;
			bits += 6;
			// Once at least eight bits are pending, the top eight are written out. Fewer than
			// eight leftover bits at the end are dropped.
			if (bits >= 8) {
				bits -= 8;
				out.write((b >> bits) & 0xff);
			}
		}
		return out.toByteArray();
	}
}
