/*
 * Plays Base64-encoded AMR audio by writing it to a temporary file under external storage and
 * playing that file with a MediaPlayer. The shared instance keeps one player at a time. Each
 * playAmr releases the previous player before building a new one, so a new clip replaces the
 * current one. When playback ends, the registered MediaPlayListener is told and the temp file is
 * deleted. stop also deletes the file.
 */
package cn.mivaro.translator.PlayModule;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Environment;

import cn.mivaro.translator.InterfaceUtils.MediaPlayListener;
import cn.mivaro.translator.Utils.AudioUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 播放的工具类
 */
public class PlayWithGoogle {
    public static PlayWithGoogle instance;
    private MediaPlayer mediaPlayer;
    /**
     * Static and the same for every clip, so each playAmr overwrites the same temp.amr.
     */
    private static String mFileName;
    private MediaPlayListener mediaPlayListener ;

    public static PlayWithGoogle getInstance() {
        if (instance == null) {
            instance = new PlayWithGoogle();
        }
        return instance;
    }

    public void setMediaPlayListener(MediaPlayListener mediaPlayListener) {
        this.mediaPlayListener = mediaPlayListener;
    }

    public void playAmr(Context context,String audioData) throws Exception {
        // 删除文件夹 创建文件夹
        mFileName = Environment.getExternalStorageDirectory() + "/test/temp.amr";
        File dir = new File(mFileName).getParentFile();
        // An existing folder is removed only if it is empty; otherwise mkdir returns false and the
        // existing folder is used.
        if (dir.exists()) {
            dir.delete();
        }
        dir.mkdir();
        // Writes the decoded bytes to the temp file; anything it throws leaves playAmr before the
        // player is touched.
        AudioUtils.decoderBase64File(audioData, mFileName);
        try {
            // 新建播放器前释放上一个，同一时间只播放一段
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            // setDataSource 返回后即可关闭文件
            try (FileInputStream fis = new FileInputStream(mFileName)) {
                mediaPlayer.setDataSource(fis.getFD());
            }
            mediaPlayer.prepare();
            mediaPlayer.start();
            // Runs when the clip plays to its end, not when stop is called.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (mediaPlayListener != null) {
                        mediaPlayListener.onComplete();
                    }
                    //删除文件
                    File file = new File(mFileName);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            });
        } catch (FileNotFoundException e) {
            // FileNotFoundException is caught before its parent IOException; both paths delete the
            // temp file and rethrow.
            e.printStackTrace();
            //删除文件
            File file = new File(mFileName);
            if (file.exists()) {
                file.delete();
            }
            throw e; // 调用者据此回调失败
        } catch (IOException e) {
            e.printStackTrace();
            File file = new File(mFileName);
            if (file.exists()) {
                file.delete();
            }
            throw e;
        }

    }

    public void stop() {
        if (mediaPlayer != null) {
            // Halts playback and removes the temp file; the player itself is kept until the next
            // playAmr releases it.
            mediaPlayer.stop();
            File file = new File(mFileName);
            if (file.exists()) {
                file.delete();
            }
        }
    }
}
