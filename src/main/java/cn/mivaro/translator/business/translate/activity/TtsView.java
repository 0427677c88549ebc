/*
 * Speaks text through a Nuance SpeechKit vocalizer obtained from TranslateActivity and animates a
 * speaker icon while it plays. speakString cancels any previous vocalizer, looks up the Language
 * for the code, and creates a new vocalizer with that language's TTS code and voice. The shared
 * listener starts the icon's animation when speech begins, then stops it and restores the normal
 * image when speech is done. setImageView chooses which icon the listener drives, so it is set
 * before speakString for the pressed button to animate.
 */
package cn.mivaro.translator.business.translate.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import cn.mivaro.translator.R;
import cn.mivaro.translator.bean.share.Language;
import cn.mivaro.translator.bean.share.LanguageList;
import cn.mivaro.translator.util.ImageManager;

import com.nuance.nmdp.speechkit.SpeechError;
import com.nuance.nmdp.speechkit.Vocalizer;

public class TtsView {
	private TranslateActivity _activity;
	private Object _lastTtsContext = null;
	private Vocalizer _vocalizer;   
	private Handler _handler = null;
	private ImageView speaker; //发音按钮

	public TtsView(TranslateActivity activity) {
		_activity = activity;
		_handler = new Handler();
		onCreate();
	}

	public void onCreate() {
		if (_vocalizer != null)
			{
			_vocalizer.cancel();
			_vocalizer = null;
			}
	}
	
	public void speakString(String text ,String langCode) {
		if (_vocalizer != null){
			try {
				_vocalizer.cancel();
				_vocalizer = null;				
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		//根据langCode获取语言
		Language lang = LanguageList.getLangCode(langCode);
		// The lookup must find a Language for langCode, since its country, TTS code and voice are
		// all read here.
		Log.e("language----------->>", lang.getCountry());
		_vocalizer = _activity.speechKit.createVocalizerWithLanguage(lang
				.getNuanceLangCodeTTS(), vocalizerListener, _handler);
		_vocalizer.setVoice(lang.getNuanceLangCodeVoice());
		// A new object for each utterance lets callbacks be matched to the latest speakString call
		// by identity.
		_lastTtsContext = new Object();
		_vocalizer.speakString(text, _lastTtsContext);
	}
	
	/**
	 * Stops the old icon's animation; a different icon passed in also makes the old one reset to
	 * the normal speaker image before the field is replaced.
	 */
	public void setImageView(ImageView speek){
		if(speaker!=null){
			if(speaker.getDrawable() instanceof AnimationDrawable){
			((AnimationDrawable)speaker.getDrawable()).stop();
			}
			if(speaker!=speek){
			speaker.clearAnimation();
			ImageManager.from(_activity).displayImage(speaker, R.drawable.translate_page_loudspeak_normal,false);
			}
		}
		speaker=speek;
	}
	
	public void onDestroy(){
		if (_vocalizer != null){
			_vocalizer.cancel();
			_vocalizer = null;
		}
	}
	
	private Vocalizer.Listener vocalizerListener = new Vocalizer.Listener(){     
		public void onSpeakingBegin(final Vocalizer vocalizer, final String text, final Object context) {
			if(speaker!=null){
			speaker.clearAnimation();
			// translate_page_playing must be an AnimationDrawable, since the cast and start below
			// depend on it.
			speaker.setImageResource(R.drawable.translate_page_playing);
			((AnimationDrawable)speaker.getDrawable()).start();
			}
		}

		public void onSpeakingDone(final Vocalizer vocalizer, final String text, final SpeechError error, final Object context) {
			// Only an icon that is still animating is reset, so an icon already reset by
			// setImageView is left alone.
			if(speaker!=null&&speaker.getDrawable() instanceof AnimationDrawable){
				((AnimationDrawable)speaker.getDrawable()).stop();
				ImageManager.from(_activity).displayImage(speaker, R.drawable.translate_page_loudspeak_normal,false);
			}
			if (context != _lastTtsContext) {
				;
			}
		}
	};
}
