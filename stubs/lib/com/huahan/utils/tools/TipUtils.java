// com.huahan.utils工具库的替身
package com.huahan.utils.tools;

import android.content.Context;
import android.widget.Toast;

public class TipUtils {

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}
