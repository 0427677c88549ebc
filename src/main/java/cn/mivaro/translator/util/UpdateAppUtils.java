/*
 * Checks the server for a newer app version and, if there is one, offers to download it.
 * checkAppVersion shows a waiting dialog and sends a request with channel, platform, product and
 * current version, registering this object as observer. update() then closes that dialog and shows
 * a toast for a network break or for no update. Otherwise it reads the first element of the
 * returned JSON array and shows an update prompt. Confirming the prompt queues the APK with
 * DownloadManager and saves the task id in SharedPreferences. update() relies on the dialog made
 * by checkAppVersion, and the context must come from the one-argument constructor.
 */
package cn.mivaro.translator.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import cn.mivaro.translator.R;
import cn.mivaro.translator.bean.mgr.UpdateCheckReq;
import cn.mivaro.translator.bean.mgr.UpdateCheckResp;
import cn.mivaro.translator.http.SCRequest;
import cn.mivaro.translator.http.SCResponse;
import cn.mivaro.translator.ic.ICMgr;

import java.io.UnsupportedEncodingException;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用升级 工具类
 */
public class UpdateAppUtils implements Observer {

	private	Context 		context;
	private ProgressDialog 	dialog;
	private ICMgr 			icmgr;

	/**
	 * Leaves context null, so checkAppVersion cannot be used on an instance built this way.
	 */
	public UpdateAppUtils(){}

	public UpdateAppUtils(Context context) {
		this.context = context;
	}

	/**
	 * 检测App版本，判断升级；
	 * @throws UnsupportedEncodingException
	 */
	public void checkAppVersion() throws UnsupportedEncodingException {
		// Creates and stores the dialog that update() later dismisses, so this must run before any
		// result arrives.
		CreateProcessDialog().show();
		if (icmgr == null){
			icmgr = ICMgr.Creator.newInstance();
		}
		UpdateCheckReq updateCheckReq = new UpdateCheckReq();
		updateCheckReq.setChannelName("self");
		updateCheckReq.setPlatName("android");
		updateCheckReq.setProductName("xyz_voice");
		updateCheckReq.setVersion(AppPlatCodeUtil.getVersion(context));
		SCRequest<UpdateCheckReq> ndRequest = new SCRequest<UpdateCheckReq>(updateCheckReq);
		ndRequest.addObserver(this);
		icmgr.requestCheckUpdateData(ndRequest);
	}

	// 弹出升级提示对话框
	private void updateApp(final String url,String updateContent,int apkSize) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		// 设置对话框的内容
		alert.setMessage(context.getResources().getString(R.string.updata_app_content_tx));
		alert.setPositiveButton(context.getResources().getString(R.string.about_us_update),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				downloadUpdateApk(url);
			}
		});
		// The cancel button has no listener, so it only closes the prompt.
		alert.setNegativeButton(context.getResources().getString(R.string.about_us_update_cancel), null);
		alert.show();
	}

	/**
	 * 处理版本检测结果，UpdateCheckResp中jsonS为JSON数组，取第一个元素
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void update(Observable observable, Object data) {
		dialog.dismiss();
		// A network break is recognized by the result's string matching the interrupt string
		// resource.
		if (data != null && context.getString(R.string.http_net_interrupt).equals(data.toString())) {
			Toast.makeText(context, context.getResources().getString(R.string.update_not_internet), Toast.LENGTH_SHORT).show();
		} else {
			// The notifying object is cast to SCResponse to read the parsed reply.
			SCResponse<UpdateCheckResp> scResponse = (SCResponse<UpdateCheckResp>) observable;
			UpdateCheckResp updateCheckResp = scResponse.getResponse();
			String jsonS = updateCheckResp.getJsonS();
			try {
				JSONArray jsonArray = new JSONArray(jsonS);
				// Only the first element is read; an empty array throws JSONException, which is
				// logged with no toast.
				JSONObject jsonObject = jsonArray.getJSONObject(0);
				boolean updateOrNot = jsonObject.getBoolean("updateOrNot");
				if (!updateOrNot) {
					Toast.makeText(context, context.getResources().getString(R.string.about_us_no_update), Toast.LENGTH_SHORT).show();
				} else {
					String remarksUpdate = jsonObject.getString("remarksUpdate");
					String contentLength = jsonObject.getString("contentLength");//用于提示升级包的大小，目前暂时不用
					String upgradeUrl = jsonObject.getString("upgradeUrl");
					// contentLength must be integer text, since Integer.valueOf throws
					// NumberFormatException, which this catch does not handle.
					updateApp(upgradeUrl, remarksUpdate,Integer.valueOf(contentLength));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private Dialog CreateProcessDialog(){
		dialog = new ProgressDialog(context);
		dialog.setMessage(context.getResources().getString(R.string.updata_app_waiting_tx));
		return dialog;
	}

    /**
     * 下载更新 Apk
     * @param baseurl 新版本apk下载地址
     */
    private void downloadUpdateApk(String baseurl) {
        Uri uri = Uri.parse(baseurl);
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setDescription("语音翻译官新版本下载");
        // The file goes to the public Downloads folder under a fixed name.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "语音翻译官.apk");
        request.setVisibleInDownloadsUi(true);//在系统下载界面中可见
        request.allowScanningByMediaScanner();//允许被扫描到
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);//设置下载过程中、下载完成后状态栏都显示通知
        // enqueue returns the id of the new download task.
        long id = dm.enqueue(request);
        /** 保存当前任务id **/
        SharedPreferences sPreferences = context.getSharedPreferences("downloadcomplete", Context.MODE_PRIVATE);
        // commit() writes synchronously, so the id is stored before the toast is shown.
        sPreferences.edit().putLong("selfUpdateID", id).commit();
        Toast.makeText(context, "开始下载新版本...", Toast.LENGTH_SHORT).show();
    }
}
