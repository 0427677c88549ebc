/*
 * Runs dictation through the Nuance SpeechKit recognizer supplied by TranslateActivity and hands
 * the recognized text back to that activity. Each click cancels any running recognizer and builds
 * a new one for the first cached selected language. The listener reduces the results to the first
 * one and passes it to setResult, which reports it and translates it when floatExist() is true.
 * The Handler made in onCreate is given to every recognizer, so the constructor runs onCreate
 * before any click can happen.
 */
package cn.mivaro.translator.business.translate.activity;

import android.media.AudioManager;
import android.os.Handler;
import android.view.View;

import cn.mivaro.translator.bean.share.Language;
import cn.mivaro.translator.util.CacheUtils;

import com.nuance.nmdp.speechkit.Recognition;
import com.nuance.nmdp.speechkit.Recognizer;
import com.nuance.nmdp.speechkit.SpeechError;

import java.util.ArrayList;

public class DictationView extends AbstractDictationView {
	private TranslateActivity _activity;
	private final Recognizer.Listener _listener;
	private Handler _handler = null;
	private Recognizer _currentRecognizer ;
	public DictationView(TranslateActivity activity) {
		_activity = activity;
		_listener = createListener();
		_currentRecognizer = null;
		onCreate();
	}

	public void stopRecording() {
		if (_currentRecognizer != null)
			_currentRecognizer.stopRecording();
	}

	public void onClick( View v ) {
		setResults(new Recognition.Result[0]); // clear results
		// Cancelling before replacing means only one recognizer records at a time.
		if (_currentRecognizer != null) {
			_currentRecognizer.cancel();
			_currentRecognizer = null;
		}
		// The cache must hold a non-empty list under selected_language; the first element's Nuance
		// code sets the recognition language.
		ArrayList<Language> languages = (ArrayList<Language>) CacheUtils.getInstance().getData("selected_language");
		// dictation recognizer with end-of-speech detection mode 1
		_currentRecognizer = _activity.speechKit
				.createRecognizer(
						"dictation",
						1,
						languages.get(0).getNuanceLangCode(), _listener,
						_handler);
		_currentRecognizer.start();
	}

	/**
	 * Handler() needs a Looper on the calling thread, so this must run on a thread that has one,
	 * such as the UI thread.
	 */
	public void onCreate() {
		// make volume control keys change the media volume
		_activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		if (_currentRecognizer != null) {
			_currentRecognizer.cancel();
			_currentRecognizer = null;
		}

		_handler = new Handler();
	}

	protected void onDestroy() {
		if (_currentRecognizer != null) {
			_currentRecognizer.cancel();
			_currentRecognizer = null;
		}
	}

	private Recognizer.Listener createListener() {
		return new Recognizer.Listener() {       
			@Override
			public void onRecordingBegin(Recognizer recognizer) {
			}

			@Override
			public void onRecordingDone(Recognizer recognizer) {
				// Forwards the end of recording to the activity's stopRecord.
				_activity.stopRecord();
			}

			@Override
			public void onError(Recognizer recognizer, SpeechError error) {
				_activity.recognizeError();
			}

			@Override
			public void onResults(Recognizer recognizer, Recognition results) {
				// Dropping the reference first means a later stopRecording or onDestroy does not
				// act on a recognizer that has already finished.
				_currentRecognizer = null;
				int count = results.getResultCount();
				Recognition.Result[] rs = new Recognition.Result[count];
				for (int i = 0; i < count; i++)
					rs[i] = results.getResult(i);
				setResults(rs);
			}
		};
	}

	public void setResult(String result) {
		_activity.recognizeComplete(result);
		if(_activity.floatExist()){
				_activity.translate(result);
		}
	}
	
	/**
	 * An empty array is ignored; otherwise only the first result's text is reported.
	 */
	private void setResults(Recognition.Result[] results) {
		if (results.length > 0)
			setResult(results[0].getText());
	}
}
