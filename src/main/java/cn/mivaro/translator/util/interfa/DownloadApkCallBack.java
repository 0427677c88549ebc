package cn.mivaro.translator.util.interfa;

/**
 * Callback for APK download progress; beginDownload comes first, then downloading updates, then
 * finishDownload with the file path.
 */
public interface DownloadApkCallBack {
	/**
	 * 下载开始前通知
	 * @param max
	 */
	public void beginDownload(int max);
	/**
	 * 下载过程中通知
	 * @param process
	 */
	public void downloading(int process);
	/**
	 * 下载结束通知
	 * @param path	文件路径
	 */
	public void finishDownload(String path);
}
