// com.huahan.utils工具库的替身
package com.huahan.utils.tools;

import android.content.Context;

public class DensityUtils {

	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
