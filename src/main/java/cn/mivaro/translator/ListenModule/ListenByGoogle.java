/*
 * Records microphone audio to an AMR file and returns it Base64-encoded through a
 * RecordListenerResult. A caller sets up the shared instance with initMediaRecord, starts it with
 * record, and ends it with stop. stop can also be called by a one-minute Timer that record starts.
 * stop releases the recorder and sets it to null, so initMediaRecord must run again before the
 * next record. The callback is held from record until stop delivers a result, then cleared.
 */
package cn.mivaro.translator.ListenModule;

import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import cn.mivaro.translator.InterfaceUtils.RecordListenerResult;
import cn.mivaro.translator.Utils.AudioUtils;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class ListenByGoogle {
    private static final String TAG = "ListenByGoogle";
    public static ListenByGoogle instance;
    private static String mFileName;
    private MediaRecorder mRecorder;
    private Timer timer;
    private TimerTask task;
    /**
     * Sampling rate in Hz, matching the 8 kHz of AMR narrowband.
     */
    private static int SAMPLE_RATE_IN_HZ = 8000;
    private RecordListenerResult mCallBack;

    //单例
    public static ListenByGoogle getInstance() {
        if (instance == null) {
            instance = new ListenByGoogle();
        }
        return instance;
    }

    //创建
    public void initMediaRecord() {
        mFileName = Environment.getExternalStorageDirectory() + "/test/media_record.amr";
        File dir = new File(mFileName).getParentFile();
        // File.delete only removes an empty directory, so a folder that still holds files stays
        // and mkdir then just returns false.
        if (dir.exists()) {
            dir.delete();
        }
        dir.mkdir();
        mRecorder = new MediaRecorder();

        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mRecorder.setAudioSamplingRate(SAMPLE_RATE_IN_HZ);
        mRecorder.setOutputFile(mFileName);
    }

    //开始录音
    public void record(RecordListenerResult callBack) {
        try {
            // The timer starts before prepare, so a failed start has to cancel it in the catch
            // below.
            startTimeTask();
            mCallBack = callBack;
            mRecorder.prepare();
            mRecorder.start();
        } catch (IOException | RuntimeException e) { // start() 在麦克风被占用时抛出 RuntimeException
            Log.e(TAG, "prepare() failed");
            if (mCallBack != null) {
                mCallBack.listenerResult("");
            }
            stopTimeTask();
        }
    }

    //停止录音
    public synchronized void stop() {
        // Synchronized because both the caller and the timer thread can call it when the minute
        // runs out.
        if (mRecorder != null) {
            stopTimeTask();
            try {
                mRecorder.stop();
                mRecorder.release();
                mRecorder = null;
            } catch (RuntimeException e) {
                // 未录到音频就停止时 stop() 抛出 RuntimeException，录音机同样要释放
                Log.e(TAG, "prepare() failed");
                mRecorder.release();
                mRecorder = null;
                if (mCallBack != null) {
                    mCallBack.listenerResult("");
                }
            }
        }
        if (mCallBack != null) {
            try {
                // Reads the finished file and passes its Base64 text; if reading or encoding
                // throws, the callback gets an empty string instead.
                mCallBack.listenerResult(AudioUtils.encodeBase64File(mFileName));
            } catch (Exception e) {
                mCallBack.listenerResult("");
                e.printStackTrace();
            }
            //删除文件
            File file = new File(mFileName);
            if (file.exists()) {
                file.delete();
            }
            // Clearing the callback means a second stop, or the timer firing later, delivers
            // nothing.
            mCallBack = null;
        }
    }

    public void startTimeTask() {
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                // Skips stop when an earlier stop has already released the recorder.
                if (mRecorder != null) {
                    stop();
                }
            }
        };
        // Fires once after 1000 * 60 = 60000 ms, so a recording is capped at one minute.
        timer.schedule(task, 1000 * 60);
    }


    public void stopTimeTask() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
    }
}
