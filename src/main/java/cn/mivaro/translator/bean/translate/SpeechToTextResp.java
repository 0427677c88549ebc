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
			JSONObject httpObject = new JSONObject(response);
			int status = httpObject.getInt("status");
			if (status == 0) {
				JSONArray array = httpObject.getJSONArray("hypotheses");
				JSONObject hypotheses = array.getJSONObject(0);
				utterance = hypotheses.getString("utterance");
			}
		} catch (JSONException e) {
		}
	}
}
