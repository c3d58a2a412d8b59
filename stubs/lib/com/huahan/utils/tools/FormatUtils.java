// com.huahan.utils工具库的替身
package com.huahan.utils.tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FormatUtils {

	public static String getNowFormatDateString(String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
	}
}
