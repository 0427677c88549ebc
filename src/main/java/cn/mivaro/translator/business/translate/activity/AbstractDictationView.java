/*
 * Base for speech-input back ends, so one manager can start, stop, destroy and deliver results
 * without knowing which back end it holds.
 */
package cn.mivaro.translator.business.translate.activity;

import android.view.View;

public abstract class AbstractDictationView {
	
	 protected abstract void onDestroy();
	 
	 public abstract void stopRecording();
	 
	 public abstract void onClick( View v );
	 
	 public abstract void setResult(String result);

}
