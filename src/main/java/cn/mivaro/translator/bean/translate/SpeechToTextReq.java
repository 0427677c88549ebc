/*
 * Speech recognition request whose RequestObject annotation marks a POST with a streamed body;
 * outputStream copies the recorded audio file into that request stream.
 */
package cn.mivaro.translator.bean.translate;

import cn.mivaro.translator.annotation.RequestObject;
import cn.mivaro.translator.bean.pub.ReqBase;
import cn.mivaro.translator.util.Constant;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

@RequestObject(outputStream = true, havePara = true, requestType = "post", hwUrl = "http://www.google.com", hwPath = "/speech-api/v1/recognize", translate = true)
public class SpeechToTextReq extends ReqBase {
	private String xjerr = "1";
	private String client = "chromium";
	private String lang;
	private String maxresults = "1";

	public String getXjerr() {
		return xjerr;
	}

	public void setXjerr(String xjerr) {
		this.xjerr = xjerr;
	}

	public String getClient() {
		return client;
	}

	public void setClient(String client) {
		this.client = client;
	}

	public String getMaxresults() {
		return maxresults;
	}

	public void setMaxresults(String maxresults) {
		this.maxresults = maxresults;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	@Override
	public void outputStream(OutputStream stream) {

		String dir = Constant.Path.SUITCASE_ABSOLUTE_PATH;
		File files = new File(dir);
		// mkdir creates only the last directory level, and its result is not checked.
		if (!files.exists()) {
			files.mkdir();
		}
		FileInputStream fis = null;
		try {
			String path = Constant.Path.RECORD_PATH;
			fis = new FileInputStream(path);
			// Copies in 1024-byte chunks until read returns -1.
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = fis.read(buffer)) != -1) {
				stream.write(buffer, 0, len);
			}
			stream.flush();
			// Closes the caller's stream after a successful copy, so nothing more can be written
			// to it. On an exception the stream stays open, while fis is still closed in finally.
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fis != null)
					fis.close();
			} catch (IOException e) {
			}
		}
	}

}
