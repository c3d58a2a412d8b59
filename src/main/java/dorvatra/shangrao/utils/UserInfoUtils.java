/*
 * Keeps the user's settings as strings in the private preferences file user_info; the user counts
 * as logged in when user_id is not empty.
 */
package dorvatra.shangrao.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 用户信息，保存在一个SharedPreferences文件中
 */
public class UserInfoUtils {

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
	}

	public static void saveUserParam(Context context, String key, String value) {
		// commit writes synchronously, so a getUserParam call right after sees the new value.
		getPreferences(context).edit().putString(key, value).commit();
	}

	// 没有时为""
	public static String getUserParam(Context context, String key) {
		return getPreferences(context).getString(key, "");
	}

	public static boolean isLogin(Context context) {
		return !TextUtils.isEmpty(getUserParam(context, "user_id"));
	}

	// 通知的声音和振动，notify_mode为"0"时关闭
	public static boolean isNofityModeActive(Context context) {
		// A missing key reads as "", which isn't "0", so notifications sound and vibrate until
		// notify_mode is set to "0".
		return !"0".equals(getUserParam(context, "notify_mode"));
	}

	public static void clear(Context context) {
		// Removes every key, including user_id and user_getui_token, so isLogin turns false.
		getPreferences(context).edit().clear().commit();
	}
}
