/*
 * Picks one of two speech-input back ends by a mode code and forwards stop, click and result calls
 * to it through abstractDictationView. XUNFEI_RECORD (1122) builds a DictationView_XunFei with the
 * given listener, and GOOGLE_RECORD (2211) builds a DictationView. Each choice also switches which
 * of two activity indicator views is visible. Only these two codes set the delegate; with any
 * other code, stopRecording, onClick and setResult have no delegate to call.
 */
package cn.mivaro.translator.business.translate.activity;

import android.view.View;

public class DictationView_Maneger {
	static final int GOOGLE_RECORD = 2211;
	static final int XUNFEI_RECORD = 1122;
	public DictationView_XunFei dictationView_XunFei_instance = null;
	public DictationView dictationView_Google_instance = null;
	public AbstractDictationView abstractDictationView;
	public TranslateActivity activity;
	public TranslateActivity.MyRecognizerListener listener;

	public DictationView_Maneger(TranslateActivity activity,
			TranslateActivity.MyRecognizerListener listener, int whichRecord) {
		this.activity = activity;
		this.listener = listener;
		setDictationView(whichRecord);
	}
	
	/**
	 * Reaches only the XunFei instance, which exists only after that mode was chosen; the stored
	 * listener field is left unchanged, so a later getXunFeiInstance still uses the constructor's
	 * listener.
	 */
	public void setListener(TranslateActivity.MyRecognizerListener listener){
		dictationView_XunFei_instance.setRecognizerListener(listener);
	}

	/**
	 * Each call builds a fresh instance and overwrites the field, so onDestroy reaches only the
	 * latest one.
	 */
	public DictationView_XunFei getXunFeiInstance() {
		dictationView_XunFei_instance = new DictationView_XunFei(activity,
				listener);
		return dictationView_XunFei_instance;
	}

	public DictationView getGoogleInstance() {
		dictationView_Google_instance = new DictationView(activity);
		return dictationView_Google_instance;
	}

	public void setDictationView(final int whichRecord) {
		switch (whichRecord) {
		case XUNFEI_RECORD:
			abstractDictationView = getXunFeiInstance();
			activity.translate_page_xunfeirecordlog_tv.setVisibility(View.VISIBLE);
			activity.translate_page_nuancerecordlog_iv.setVisibility(View.GONE);
			break;
		case GOOGLE_RECORD:
			abstractDictationView = getGoogleInstance();
			activity.translate_page_xunfeirecordlog_tv.setVisibility(View.GONE);
			activity.translate_page_nuancerecordlog_iv.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Destroys every instance that was built, which can be both when setDictationView was called
	 * with each mode.
	 */
	public void onDestroy() {
		if (dictationView_Google_instance != null) {
			dictationView_Google_instance.onDestroy();
		}
		if (dictationView_XunFei_instance != null) {
			dictationView_XunFei_instance.onDestroy();
		}
	}

	public void stopRecording() {
		abstractDictationView.stopRecording();
	}

	public void onClick(View v) {
		abstractDictationView.onClick(v);
	}

	public void setResult(String result) {
		abstractDictationView.setResult(result);

	}
}
