/*
 * Builds a ProgressDialog with the given message and returns it unshown; the caller shows and
 * dismisses it.
 */
package cn.mivaro.translator.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * 进度条工具类
 */
public class ProgressDialogUtils {
	/**
	 * 创建一个进度Dialog
	 */
	public static Dialog initProgressDialog(Context context, String msg){
		ProgressDialog pd = new ProgressDialog(context);
		pd.setMessage(msg);
		return pd;
	}
}
