// com.huahan.utils工具库的替身
package com.huahan.utils.tools;

import android.content.Context;

public class ScreenUtils {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
