/*
 * Downloads an APK on a worker thread and reports progress through a Handler bound to the looper
 * of the thread that constructs this object. The worker posts the running byte count as the
 * message's what. The handler turns it into a percentage and signals success when it equals
 * downloadLenght; a what of zero or less signals failure. Cancellation is a flag the worker polls.
 * A listener must be set before downloadAPK runs.
 */
package cn.mivaro.translator.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import cn.mivaro.translator.util.interfa.DownloadApkCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 软件更新工具类
 */
public class APKDownLoaderUtils {
    private boolean cancelDownload = false;

    private DownloadApkCallBack downloadAPKListener;

    private String apkFileName;

    /**
     * Expected size in bytes, taken from Content-Length when the server sends a positive one,
     * otherwise from setDownloadLenght. If it stays 0, the first chunk exceeds it and the download
     * is reported as failed.
     */
    private int downloadLenght;

    private File file;

    public void setDownloadAPKListener(DownloadApkCallBack downloadAPKListener) {
        this.downloadAPKListener = downloadAPKListener;
    }

    // what > 0 为已下载的字节数，否则表示下载失败或已取消
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Multiplies by 100L so large sizes do not overflow int: 30,000,000 bytes read of
            // 60,000,000 gives 50. Success is signalled only when the count equals the expected
            // size exactly.
            if (msg.what > 0) {
                downloadAPKListener.downloading((int) (msg.what * 100L / downloadLenght));
                if (msg.what == downloadLenght) {
                    downloadAPKListener.finishDownload(apkFileName);
                }
            } else {
                // Failure and cancellation both arrive here as finishDownload(null).
                downloadAPKListener.finishDownload(null);
            }
            super.handleMessage(msg);
        }
    };


    /**
     * 下载APK安装包
     *
     * @param downloadUrl
     *            路径
     * @param savePath
     *            保存路径
     */
    public void downloadAPK(final String downloadUrl, final String savePath,
                            DownloadApkCallBack listener) {
        // A null listener keeps the one set earlier, and one of the two must be set, or the next
        // line throws NullPointerException. 100 is the top of the percentage scale the handler
        // reports.
        if (listener != null) {
            downloadAPKListener = listener;
        }
        downloadAPKListener.beginDownload(100);
        new Thread() {

            public void run() {
                File directoryFile = null;
                InputStream is = null;
                OutputStream os = null;
                // 判断保存目录是否存在
                directoryFile = new File(savePath);
                if (!directoryFile.exists()) {
                    directoryFile.mkdirs();
                }
                try {
                    if (cancelDownload) {
                        cancelDownload();
                    }
                    URL url = new URL(downloadUrl);
                    URLConnection conn = url.openConnection();
                    // Asks for an uncompressed body so that the bytes read match Content-Length,
                    // which the progress and completion checks compare against.
                    conn.setRequestProperty("Accept-Encoding", "identity");
                    conn.setReadTimeout(8000);
                    is = conn.getInputStream();
                    int lenght = conn.getContentLength();
                    if (lenght > 0)
                        downloadLenght = lenght;
                    if (cancelDownload) {
                        cancelDownload();
                    }
                    int readLenght = 0;
                    // A millisecond timestamp names the file, so repeated downloads do not
                    // overwrite each other.
                    file = new File(savePath + System.currentTimeMillis()
                            + ".apk");
                    apkFileName = file.getAbsolutePath();
                    os = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int count = is.read(buffer);
                        if (count <= 0) {
                            break;
                        }

                        // Checked per chunk: cancelDownload deletes the partial file and posts a
                        // failure, and the loop stops.
                        if (cancelDownload) {
                            cancelDownload();
                            break;
                        }
                        os.write(buffer, 0, count);
                        readLenght += count;
                        // More bytes than expected is treated as an error; the catch below posts
                        // the failure message.
                        if (readLenght > downloadLenght) {
                            throw new RuntimeException(); // 失败消息由catch发出
                        }
                        // The last progress message, equal to the expected size, is the one that
                        // makes the handler report the saved file path.
                        handler.sendEmptyMessage(readLenght);
                    }
                    // 连接提前结束，未收到完整内容：删除不完整的文件并通知失败
                    if (!cancelDownload && readLenght < downloadLenght) {
                        cancelDownload();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(-1);
                } finally {
                    try {
                        if (os != null) {
                            os.close();
                        }
                        if (is != null) {
                            is.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }.start();
    }

    /**
     * 取消下载
     */
    private void cancelDownload() {
        // Shared by the cancel and failure paths: removes the current file if one exists, and the
        // -1 message makes the listener receive finishDownload(null).
        if (file != null && file.exists()) {
            file.delete();
        }
        handler.sendEmptyMessage(-1);
    }

    /**
     * 创建下载进度对话框
     *
     * @param context
     *            上下文对象
     * @param title
     *            提示信息
     * @return Dialog对象
     */
    public ProgressDialog createDownloadDialog(Context context, String title) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(title);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        return dialog;
    }

    /**
     * 开启安装apk文件activity
     *
     * @param apkFilePath
     */
    public void startInstallAPKActivity(Context context, String apkFilePath) {
        // Views the saved file with the APK MIME type. FLAG_ACTIVITY_NEW_TASK lets a non-Activity
        // context start the installer.
        Intent intent = new Intent();
        // 执行动作
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        // 执行的数据类型
        intent.setDataAndType(Uri.fromFile(new File(apkFilePath)),
                "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    public int getDownloadLenght() {
        return downloadLenght;
    }

    /**
     * Supplies the expected size when the server sends no Content-Length; a positive header value
     * set during the download replaces it.
     */
    public void setDownloadLenght(int downloadLenght) {
        this.downloadLenght = downloadLenght;
    }

    public boolean isCancelDownload() {
        return cancelDownload;
    }

    /**
     * Setting true makes the worker stop at its next poll, which happens once per 1 KB chunk.
     */
    public void setCancelDownload(boolean cancelDownload) {
        this.cancelDownload = cancelDownload;
    }
}
