/*
 * Reports whether external storage is mounted with read and write access.
 */
package cn.mivaro.translator.util;

import android.os.Environment;

public class SDCardUtils {
	//sd卡是否存在
	public static boolean ExistSDCard(){
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
}
