/*
 * Downloads one file over HTTP on the thread that runs it and reports the outcome through the
 * response. It creates the save directory, stores the connection on the request and streams the
 * body to disk. The local path goes into the response before success is signalled. Any failure
 * becomes an error notice carrying a localized message.
 */
package cn.mivaro.translator.util;

import android.content.Context;

import cn.mivaro.translator.R;
import cn.mivaro.translator.bean.translate.DownloadFileReq;
import cn.mivaro.translator.bean.translate.DownloadFileResp;
import cn.mivaro.translator.http.SCRequest;
import cn.mivaro.translator.http.SCResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载请求中的文件到保存目录，完成后把本地路径交给响应的观察者
 */
public class DownLoadFileThread implements Runnable {
	private Context context;
	private SCResponse<DownloadFileResp> slResp;
	private SCRequest<DownloadFileReq> ndRequest;

	public DownLoadFileThread(Context context, SCResponse<DownloadFileResp> slResp, SCRequest<DownloadFileReq> ndRequest) {
		this.context = context;
		this.slResp = slResp;
		this.ndRequest = ndRequest;
	}

	@Override
	public void run() {
		DownloadFileReq req = ndRequest.getRequest();
		HttpURLConnection con = null;
		try {
			File dir = new File(req.getSavedPath());
			dir.mkdirs();
			File file = new File(dir, req.getFileName());
			con = (HttpURLConnection) new URL(req.getDownloadURL()).openConnection();
			// Storing the connection lets SCRequest.disconnect reach it while the download runs.
			ndRequest.setConnection(con);
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				// A reply other than 200 is turned into an exception, so it takes the same error
				// path as network failures.
				throw new java.io.IOException("Response code is " + con.getResponseCode() + " not 200!");
			}
			InputStream is = con.getInputStream();
			OutputStream os = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
			os.close();
			is.close();
			// The path is set before notifyLoaded, so observers already see it when they run.
			slResp.getResponse().setLocalPath(file.getAbsolutePath());
			slResp.notifyLoaded();
		} catch (Exception e) {
			e.printStackTrace();
			slResp.notifyError(context.getString(R.string.http_net_interrupt));
		} finally {
			if (con != null) {
				// Closes the connection on both success and failure.
				con.disconnect();
			}
		}
	}
}
