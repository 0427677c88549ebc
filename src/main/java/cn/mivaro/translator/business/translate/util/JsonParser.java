/*
 * Turns an iFlytek dictation result JSON into plain text.
 */
package cn.mivaro.translator.business.translate.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析讯飞听写结果
 */
public class JsonParser {

	/**
	 * 听写结果的JSON：每个ws的第一个候选词cw[0].w依次连成文本
	 */
	public static String parseIatResult(String json) {
		StringBuilder ret = new StringBuilder();
		try {
			JSONArray words = new JSONObject(json).getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				JSONArray items = words.getJSONObject(i).getJSONArray("cw");
				// Only the first candidate per word is used. For example, ws
				// [{cw:[{w:"你"}]},{cw:[{w:"好"}]}] gives 你好. A JSON error returns the text built so
				// far, which may be empty.
				ret.append(items.getJSONObject(0).getString("w"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret.toString();
	}
}
