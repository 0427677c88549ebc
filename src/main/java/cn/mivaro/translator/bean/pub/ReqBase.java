/*
 * No-op request hooks for subclasses to override; doPost(String) returns an empty string here.
 */
package cn.mivaro.translator.bean.pub;

import java.io.OutputStream;

public class ReqBase {

	public void outputStream(OutputStream stream) {
	}

	public void doPost() {
	}

	public String doPost(String url) throws Exception {
		return "";
	}

}
