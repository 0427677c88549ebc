/*
 * Recognition response that parses itself: parseJson reads the utterance of the first hypothesis
 * when status is 0.
 */
package cn.mivaro.translator.bean.translate;

import cn.mivaro.translator.annotation.FieldProp;
import cn.mivaro.translator.annotation.ResponseObject;
import cn.mivaro.translator.bean.pub.RespBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ResponseObject(parseSelf = true)
public class SpeechToTextResp extends RespBase {

	@FieldProp
	private String utterance;

	public String getUtterance() {
		return utterance;
	}

	public void setUtterance(String utterance) {
		this.utterance = utterance;
	}

	@Override
	public void parseJson(String response) {
		try {
			JSONObject json = new JSONObject(response);
			int status = json.getInt("status");
			// Any other status leaves utterance unchanged. Missing keys or an empty hypotheses
			// array raise JSONException, which is swallowed, so utterance keeps its earlier value.
			if (status == 0) {
				JSONArray hypotheses = json.getJSONArray("hypotheses");
				JSONObject best = hypotheses.getJSONObject(0);
				utterance = best.getString("utterance");
			}
		} catch (JSONException e) {
		}
	}
}
