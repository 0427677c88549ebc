/*
 * Date helper that decides whether the current day falls inside a splash validity range.
 */
package cn.mivaro.translator.business.load.bean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 闪屏页信息的辅助方法
 */
public class LoadingPicReqInfo {

	/**
	 * 判断今天是否在有效期内（含开始和结束当天）
	 * @param starttime 开始日期，yyyy-MM-dd
	 * @param endtime 结束日期，yyyy-MM-dd
	 * @return 日期无法解析（如为空）时返回false
	 */
	public static boolean todayIsValidate(String starttime, String endtime) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		try {
			Date start = format.parse(starttime);
			Date end = format.parse(endtime);
			// Formatting and reparsing today drops the time of day, so today compares as midnight,
			// like the parsed bounds. A one-day range therefore still passes on that day.
			Date today = format.parse(format.format(new Date()));
			return !today.before(start) && !today.after(end);
		} catch (ParseException e) {
			return false;
		}
	}
}
