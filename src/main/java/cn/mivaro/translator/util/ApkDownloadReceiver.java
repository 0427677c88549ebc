/*
 * Reacts to download-complete broadcasts by matching the broadcast's download id against two ids
 * kept in the "downloadcomplete" preferences. On a match it opens the downloaded file with an APK
 * install intent. Downloads with any other id are ignored.
 */
package cn.mivaro.translator.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Apk 下载监听回调类
 */
public class ApkDownloadReceiver extends BroadcastReceiver {

    /**
     * Preference keys under which the two tracked download ids are stored; they must match the
     * keys used when the downloads were enqueued.
     */
    public static final String SUITCAE_DOWNLOAD_ID = "suitecaseID";
    public static final String SELF_UPDATE_ID = "selfUpdateID";

    @Override
    public void onReceive(Context context, Intent intent) {
        // -1 when the broadcast carries no id, and -1 matches neither stored id unless one was
        // saved as -1.
        long myDwonloadID = intent.getLongExtra(
                DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        SharedPreferences sPreferences = context.getSharedPreferences(
                "downloadcomplete", Context.MODE_PRIVATE);
        // Missing ids default to 0, so a broadcast for id 0 would match an id that was never
        // stored.
        long suitecaseID = sPreferences.getLong(SUITCAE_DOWNLOAD_ID, 0);
        long updateID = sPreferences.getLong(SELF_UPDATE_ID, 0);
        if (updateID == myDwonloadID || suitecaseID == myDwonloadID) {
            String serviceString = Context.DOWNLOAD_SERVICE;
            DownloadManager dManager = (DownloadManager) context
                    .getSystemService(serviceString);
            Intent install = new Intent(Intent.ACTION_VIEW);
            Uri downloadFileUri = dManager.getUriForDownloadedFile(myDwonloadID);
            if (downloadFileUri == null) { // 下载失败，没有可安装的文件
                return;
            }
            install.setDataAndType(downloadFileUri,
                    "application/vnd.android.package-archive");
            // A receiver's context is not an Activity, so the new-task flag is needed to start the
            // installer.
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(install);
        }
    }
}
