/*
 * Android started service that takes a serialized request and response pair from its start intent
 * and runs a DownLoadFileThread for them on the ThreadUtils executor. Binding is not supported.
 */
package cn.mivaro.translator.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import cn.mivaro.translator.bean.translate.DownloadFileReq;
import cn.mivaro.translator.bean.translate.DownloadFileResp;
import cn.mivaro.translator.http.SCRequest;
import cn.mivaro.translator.http.SCResponse;
import cn.mivaro.translator.util.DownLoadFileThread;
import cn.mivaro.translator.util.ThreadUtils;

public class DownLoadService extends Service {
    SCResponse<DownloadFileResp> slResp;
    SCRequest<DownloadFileReq> ndRequestDownload;

    public DownLoadService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) { // 进程被杀后系统重启服务时没有intent，无可下载
            return START_NOT_STICKY;
        }
        // The extras must contain serialized "Resp" and "Req" entries. Each start replaces both
        // fields, so only the latest pair is kept here.
        Bundle bundle = intent.getExtras();
        slResp = (SCResponse<DownloadFileResp>) bundle.getSerializable("Resp");
        ndRequestDownload = (SCRequest<DownloadFileReq>) bundle.getSerializable("Req");
        DownLoadFileThread down = new DownLoadFileThread(getApplicationContext(), slResp, ndRequestDownload);
        ThreadUtils.execute(down);
        Log.e("DowmLoading--->>", "");
        // The base implementation's return value allows the system to restart the service after
        // its process is killed; that restart arrives with the null intent handled above.
        return super.onStartCommand(intent, flags, startId);
    }

}
