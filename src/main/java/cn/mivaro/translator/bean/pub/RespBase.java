/*
 * No-op parsing hooks that responses override to read a stream or JSON text.
 */
package cn.mivaro.translator.bean.pub;

import java.io.InputStream;

public class RespBase {

	public void parseStream(InputStream stream) {
	}

	public void parseJson(String str) {
	}

}
