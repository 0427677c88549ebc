/*
 * Plays speech two ways for a shared speaker icon: by synthesizing text with the iFlytek cloud
 * SpeechSynthesizer, or by playing a recorded file with a MediaPlayer. start and play both call
 * stop first, which halts synthesis, stops and releases a playing MediaPlayer, resets the current
 * icon to the normal image and sets isFinished. The new icon is then kept in mSpeek and animated
 * while sound plays. isFinished is the shared state that isFinish returns. It turns false when
 * synthesis begins or when play starts preparing, and true on completion, failure or stop.
 * onDestroy releases both the synthesizer and the player.
 */
package cn.mivaro.translator.business.translate.activity;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import cn.mivaro.translator.R;
import cn.mivaro.translator.util.ImageManager;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;

import java.io.IOException;

public class TtsViewUtil {

	// 语音合成对象
	private SpeechSynthesizer mTts;

	// 缓冲进度与播放进度
	int mPercentForBuffering = 0;
	int mPercentForPlaying = 0;
	private static String TAG = "TtsDemo";
	private boolean isFinished;
	/**
	 * Created anew by each play call and null until the first one.
	 */
	private MediaPlayer mPlayer;
	private Activity mActivity;

	private ImageView mSpeek;

	public TtsViewUtil(Activity activity) {
		mActivity = activity;
		onCreate();
	}

	private void onCreate() {
		// 初始化合成对象
		mTts = SpeechSynthesizer.createSynthesizer(mActivity, mTtsInitListener);
		isFinished = true;
	}

	// 初始化监听。
	private InitListener mTtsInitListener = new InitListener() {
		@Override
		public void onInit(int code) {
			if (code != ErrorCode.SUCCESS) {
				Log.d(TAG, "InitListener init() code = " + code);
			}
		}
	};

	public void start(final ImageView speek, final String text,
			final String voicer) {

		// If createSynthesizer returned null, start does nothing and the icon is not touched.
		if (mTts != null) {
			stop();
			// 设置参数
			setParam(voicer);
			// stop() has already reset the old icon's image; a different previous icon also has
			// its animation cleared.
			if (mSpeek != null) {
				if (mSpeek != speek) {
					mSpeek.clearAnimation();
				}
			}
			mSpeek = speek;
			int code = mTts.startSpeaking(text, mTtsListener);

			// A non-success code leaves isFinished true (stop() already set it), so callers do not
			// wait for a completion callback.
			if (code != ErrorCode.SUCCESS)
				isFinished = true;
		}
	}

	/**
	 * 合成回调监听。
	 */
	private SynthesizerListener mTtsListener = new SynthesizerListener() {
		@Override
		public void onSpeakBegin() {
			// Playback counts as running only once audio actually begins, not when start is
			// called.
			isFinished = false;
			if (mSpeek != null) {
				mSpeek.clearAnimation();
				mSpeek.setImageResource(R.drawable.translate_page_playing);
				if (mSpeek.getDrawable() instanceof AnimationDrawable) {
					((AnimationDrawable) mSpeek.getDrawable()).start();
				}
			}
		}

		@Override
		public void onSpeakPaused() {
		}

		@Override
		public void onSpeakResumed() {
		}

		@Override
		public void onBufferProgress(int percent, int beginPos, int endPos,
				String info) {
			// 合成进度
			mPercentForBuffering = percent;
		}

		@Override
		public void onSpeakProgress(int percent, int beginPos, int endPos) {
			// 播放进度
			mPercentForPlaying = percent;
		}

		@Override
		public void onCompleted(SpeechError error) {
			// The error argument is not inspected, so a failed synthesis ends the same way as one
			// that succeeds.
			isFinished = true;
			if (mSpeek != null) {
				if (mSpeek.getDrawable() instanceof AnimationDrawable) {
					((AnimationDrawable) mSpeek.getDrawable()).stop();
					ImageManager.from(mActivity).displayImage(mSpeek,
							R.drawable.translate_page_loudspeak_normal, false);
				}
			}
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
	};

	private void stop() {
		// stopSpeaking is called only while synthesis is active.
		if (mTts != null && mTts.isSpeaking()) {
			mTts.stopSpeaking();
		}
		boolean isPlaying;
		// The catch treats both a null mPlayer and an already released player as not playing.
		try {
			isPlaying = mPlayer.isPlaying();
		} catch (Exception e) {
			isPlaying = false;
		}
		// A player that has finished is left alone here, because its completion listener has
		// already stopped and released it.
		if (mPlayer != null && isPlaying) {
			try {
				mPlayer.stop();
				mPlayer.release();
			} catch (Exception e) {
			}
		}
		if (mSpeek != null) {
			ImageManager.from(mActivity).displayImage(mSpeek,
					R.drawable.translate_page_loudspeak_normal, false);
		}
		isFinished = true;
	}

	private void setParam(String voicer) {
		// 根据合成引擎设置相应参数
		mTts.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
		// 设置在线合成发音人
		mTts.setParameter(SpeechConstant.VOICE_NAME, voicer);
		// 设置合成语速
		mTts.setParameter(SpeechConstant.SPEED, "50");
		// 设置合成音调
		mTts.setParameter(SpeechConstant.PITCH, "50");
		// 设置合成音量
		mTts.setParameter(SpeechConstant.VOLUME, "50");
		// 设置播放器音频流类型
		mTts.setParameter(SpeechConstant.STREAM_TYPE, "3");
	}

	public boolean isFinish() {
		return isFinished;
	}

	public void play(final ImageView speek, String audioPath) {
		stop();
		mSpeek = speek;
		// Set before prepare; an IOException releases the player and resets the icon and
		// isFinished through stop().
		isFinished = false;
		if (speek != null) {
			speek.setImageResource(R.drawable.translate_page_playing);
			if (speek.getDrawable() != null) {
				if (speek.getDrawable() instanceof AnimationDrawable) {
					((AnimationDrawable) speek.getDrawable()).start();
				}
			}
		}
		// A fresh player for each call; stop() released the previous one only if it was still
		// playing.
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(audioPath);
			// prepare() is synchronous, so the calling thread blocks until the file is ready.
			mPlayer.prepare();
			mPlayer.start();
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					// Uses the captured speek rather than mSpeek, so a later call that changes
					// mSpeek does not redirect this reset.
					if (speek != null) {
						if (speek.getDrawable() instanceof AnimationDrawable) {
							((AnimationDrawable) speek.getDrawable()).stop();
							ImageManager.from(mActivity).displayImage(speek,
									R.drawable.translate_page_loudspeak_normal,
									false);
						}
					}
					isFinished = true;
					if (mp != null) {
						mp.stop();
						mp.release();
					}
				}
			});
		} catch (IOException e) {
			mPlayer.release();
			stop();
		}
	}

	public void onDestroy() {
		if (mTts != null) {
			// Ends any utterance in progress before the synthesizer is destroyed.
			mTts.stopSpeaking();
			// 退出时释放连接
			mTts.destroy();
		}
		if (mPlayer != null) {
			// Exceptions are swallowed, for example when the completion listener has already
			// released the player.
			try {
				mPlayer.stop();
				mPlayer.release();
			} catch (Exception e) {
			}
		}
	}

}
