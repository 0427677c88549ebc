/*
 * Settings screen that shows the app name with its version and has four rows: check for updates,
 * open UserProtocol, open the AdviseSuiteCase feedback screen, and download an APK. onCreate
 * inflates the layout before initView looks up the rows and registers this activity as their click
 * listener. onClick then dispatches on the clicked view's id. The download row uses the system
 * DownloadManager and stores the enqueued download id in shared preferences, so a later tap can
 * first ask the manager about that download.
 */
package cn.mivaro.translator.business.setting.activity;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.mivaro.translator.R;
import cn.mivaro.translator.business.pub.pubactivity.ActivityWithTitle;
import cn.mivaro.translator.util.AppPlatCodeUtil;
import cn.mivaro.translator.util.UpdateAppUtils;

import java.io.UnsupportedEncodingException;

/**
 * 关于我们
 */
public class AboutUsActivity extends ActivityWithTitle implements View.OnClickListener {


    private RelativeLayout check_update_rl;
    private RelativeLayout about_suitcase_rl;
    private RelativeLayout about_us_feedback;
    private TextView appLevelTv;
    private RelativeLayout download_apk;
    DownloadManager downloadManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_page_about_us_layout);
        initCache();
        initView();
        initData();

    }

    private void initCache() {
    }

    private void initView() {

        super.getView(R.string.setting_page_title);
        suitcase_title_second_right_action.setVisibility(View.GONE);
        suitcase_title_txt_id.setText(R.string.setting_page_title);
        check_update_rl = (RelativeLayout) findViewById(R.id.about_us_page_check_update_rl);
        check_update_rl.setOnClickListener(this);

        about_suitcase_rl = (RelativeLayout) findViewById(R.id.about_us_page_about_us);
        about_suitcase_rl.setOnClickListener(this);

        about_us_feedback= (RelativeLayout) findViewById(R.id.about_us_feedback);
        about_us_feedback.setOnClickListener(this);

        download_apk= (RelativeLayout) findViewById(R.id.about_us_download);
        download_apk.setOnClickListener(this);



        appLevelTv = (TextView) findViewById(R.id.about_us_page_app_level_tv);

    }

    private void initData() {
        // The version is appended without a separator, so a name "App" and a version "1.2" show as
        // "App1.2".
        appLevelTv.setText(this.getResources().getString(R.string.app_name)  + AppPlatCodeUtil.getVersion(this));
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.about_us_page_check_update_rl:
                // An encoding failure only prints its stack trace, and the click then has no
                // visible effect.
                try {

                    new UpdateAppUtils(AboutUsActivity.this).checkAppVersion();
                } catch (UnsupportedEncodingException e) {

                    e.printStackTrace();
                }

                break;

            case R.id.about_us_page_about_us:

                intent = new Intent(this, UserProtocol.class);
                startActivity(intent);
                break;
            case R.id.about_us_feedback:

                intent = new Intent(this, AdviseSuiteCase.class);
                startActivity(intent);

                break;

            case R.id.about_us_download:
                downloadSuitcaseApk();

                break;
            default:
                break;
        }

    }



    private void downloadSuitcaseApk(){

        // The manager is fetched again on each tap and kept in the field.
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        SharedPreferences sPreferences = getSharedPreferences("downloadcomplete", MODE_PRIVATE);
        //如果之前下载过的话，就直接从这里拿downLoadID
        Long savedDownloadId = sPreferences .getLong("suitecaseID", -1L);
        // -1 is the default when nothing has ever been enqueued. Any row the manager still holds
        // for the saved id counts as already downloaded, whatever its status, and the method stops
        // here. If the manager no longer has the record, a new download starts.
        if(savedDownloadId != -1L){
            DownloadManager.Query query= new DownloadManager.Query();
            query.setFilterById(savedDownloadId);
            Cursor cursor = downloadManager.query(query);
            if(cursor.moveToFirst()){
                // The cursor is closed on both paths, before the early return and after an empty
                // query.
                cursor.close();
                Toast.makeText(AboutUsActivity.this, "旅行箱已下载...", Toast.LENGTH_SHORT).show();
                return;
            }
            cursor.close();
        }
        Toast.makeText(AboutUsActivity.this, "开始下载旅行箱...", Toast.LENGTH_SHORT).show();
        Uri uri = Uri.parse("https://downloads.example/ins-mobile/Suitcase.apk");

        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setDescription("旅行箱下载");
        // The file goes to the public Downloads directory under a fixed name, is listed in the
        // Downloads app and may be indexed by the media scanner.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "旅行箱.apk");
        request.setVisibleInDownloadsUi(true);
        request.allowScanningByMediaScanner();

        // The APK MIME type lets the finished file be opened by the package installer. The
        // notification shows while the download runs and after it completes.
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        long downLoadId = downloadManager.enqueue(request);
        // commit writes synchronously, so the new id is stored before the method returns and the
        // next tap finds it.
        sPreferences .edit().putLong("suitecaseID", downLoadId).commit();


    }


}
