/*
 * Text-to-speech response that saves the returned audio as an mp3 under the app directory and
 * records its path on item. item must be set before either parse method runs, because the file
 * name is built from it. Nothing is written when SDCardUtils reports no SD card.
 */
package cn.mivaro.translator.bean.translate;

import cn.mivaro.translator.annotation.ResponseObject;
import cn.mivaro.translator.bean.pub.RespBase;
import cn.mivaro.translator.business.translate.bean.TranslateItem;
import cn.mivaro.translator.business.translate.util.Base64;
import cn.mivaro.translator.util.Constant;
import cn.mivaro.translator.util.SDCardUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

@ResponseObject(parseSelf = true)
public class TextToSpeechResp extends RespBase {

	private TranslateItem item;

	public TranslateItem getItem() {
		return item;
	}

	public void setItem(TranslateItem item) {
		this.item = item;
	}

	@Override
	public void parseStream(InputStream stream) {
		if (SDCardUtils.ExistSDCard()) {
			String dir = Constant.Path.SUITCASE_ABSOLUTE_PATH;
			File files = new File(dir);
			if (!files.exists()) {
				files.mkdir();
			}
			String path;
			FileOutputStream fos = null;
			try {
				// The name joins source language, "to", target language and the URL-encoded source
				// text, e.g. en, zh and "hi there" give dir/entozhhi+there.mp3.
				path = dir + "/" + item.getSourceLang() + "to" + item.getTranslationLang()
						+ URLEncoder.encode(item.getSourceTxt(), "UTF-8") + ".mp3";
				fos = new FileOutputStream(path);
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = stream.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
				}
				fos.flush();
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
				closeQuietly(fos);
				return;
			}
			// Reached only after the file is fully written; failures return before this and leave
			// the audio path untouched.
			item.setAudioPath(path);
		}
	}

	@Override
	public void parseJson(String response) {
		if (SDCardUtils.ExistSDCard()) {
			final String dir = Constant.Path.SUITCASE_ABSOLUTE_PATH;
			File files = new File(dir);
			if (!files.exists()) {
				files.mkdir();
			}
			final String path;
			try {
				path = dir + "/" + item.getSourceLang() + "to" + item.getTranslationLang()
						+ URLEncoder.encode(item.getSourceTxt(), "UTF-8") + ".mp3";
			} catch (Exception e1) {
				e1.printStackTrace();
				return;
			}
			FileOutputStream fos = null;
			try {
				// The body is Base64 text and is decoded to raw audio bytes before writing.
				byte[] audio = response.getBytes();
				audio = Base64.decode(audio);
				String erroNatice = new String(audio, "UTF-8");
				// If the decoded bytes read as this traffic notice, no file is written and no path
				// is set.
				if (erroNatice.contains("Our systems have detected unusual traffic from your computer network.")) {
					return;
				}
				fos = new FileOutputStream(path);
				int responseAudioLength = audio.length;
				int cursor = 0;
				// Writes in chunks of up to 1024 bytes, e.g. 2500 bytes go out as 1024, 1024 and
				// 452.
				while (cursor < responseAudioLength) {
					int leftBytes = responseAudioLength - cursor;
					int bufferSize = 1024;
					if (leftBytes < bufferSize)
						bufferSize = leftBytes;
					fos.write(audio, cursor, bufferSize);
					cursor += bufferSize;
				}
				fos.flush();
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
				closeQuietly(fos);
				return;
			}
			item.setAudioPath(path);
		}
	}

	/**
	 * Swallows close errors so a failed write path can still return normally.
	 */
	private static void closeQuietly(FileOutputStream fos) {
		try {
			if (fos != null)
				fos.close();
		} catch (IOException e) {
		}
	}
}
