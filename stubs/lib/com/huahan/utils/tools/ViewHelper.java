// com.huahan.utils工具库的替身
package com.huahan.utils.tools;

import android.view.View;

public class ViewHelper {

	public static View getView(View view, int id) {
		return view.findViewById(id);
	}
}
