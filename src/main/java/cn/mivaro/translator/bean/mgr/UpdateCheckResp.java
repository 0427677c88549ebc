/*
 * Response bean that keeps the raw response text: parseJson stores its input unchanged in jsonS,
 * read back through getJsonS.
 */
package cn.mivaro.translator.bean.mgr;

import cn.mivaro.translator.annotation.ResponseObject;
import cn.mivaro.translator.bean.pub.RespBase;

@ResponseObject(parseSelf = true)
public class UpdateCheckResp extends RespBase {
    /**
     * Null until parseJson or setJsonS runs.
     */
    private String jsonS;

    @Override
    public void parseJson(String jsonStr) {
        setJsonS(jsonStr);
    }

    public String getJsonS() {
        return jsonS;
    }

    public void setJsonS(String jsonS) {
        this.jsonS = jsonS;
    }
}
