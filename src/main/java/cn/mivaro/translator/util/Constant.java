/*
 * Shared storage paths and a shared date format.
 */
package cn.mivaro.translator.util;

import android.os.Environment;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class Constant {

	public static final class Path {
		/**
		 * Resolved once, when the class loads, from the primary external storage root.
		 */
		public static final String SUITCASE_ABSOLUTE_PATH = Environment.getExternalStorageDirectory() + "/translator";
		public static final String SUITCASE_PIC_PATH = SUITCASE_ABSOLUTE_PATH + "/pic";
		public static final String RECORD_PATH = SUITCASE_ABSOLUTE_PATH + "/record.amr";
	}

	public static final class Format {
		/**
		 * SimpleDateFormat keeps parse state, so two threads must not use this one instance at the
		 * same time.
		 */
		public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	}
}
