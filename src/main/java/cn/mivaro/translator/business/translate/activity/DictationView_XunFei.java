/*
 * Adapts the recognizer that the activity holds as mIat to the AbstractDictationView calls: a
 * click starts listening with the stored listener, stop ends listening, and destroy cancels.
 * Results come back through that listener, and setResult reports the text and translates it when
 * floatExist() is true.
 */
package cn.mivaro.translator.business.translate.activity;

import android.view.View;

public class DictationView_XunFei extends AbstractDictationView {
	private TranslateActivity _activity;
	private TranslateActivity.MyRecognizerListener recognizerListener;

	/**
	 * With this constructor the listener stays null until setRecognizerListener is called, and
	 * onClick passes it on as it is.
	 */
	public DictationView_XunFei(TranslateActivity activity) {
		_activity = activity;
	}

	public DictationView_XunFei(TranslateActivity activity,
			TranslateActivity.MyRecognizerListener recognizerListener) {
		_activity = activity;
		this.recognizerListener = recognizerListener;
	}

	public void setRecognizerListener(TranslateActivity.MyRecognizerListener recognizerListener) {
		this.recognizerListener = recognizerListener;
	}

	protected void onDestroy() {
		// 取消语音识别
		_activity.mIat.cancel();
	}

	public void stopRecording() {
		// 停止语音识别，不再有音量变化回调，返回结果，需要一定时间。如果不需要结果回调，可以使用cancel()
		_activity.mIat.stopListening();
	}

	public void onClick(View v) {
		// 开始语音识别
		_activity.mIat.startListening(recognizerListener);
	}

	public void setResult(String result) {
		_activity.recognizeComplete(result);
		if (_activity.floatExist()) {
			_activity.translate(result);
		}
	}
}
