/*
 * Builds, without starting it, the intent that opens MainTabActivity for a system message,
 * carrying its type, logid and id as string extras.
 */
package dorvatra.shangrao.manager;

import android.content.Context;
import android.content.Intent;

import dorvatra.shangrao.MainTabActivity;

public class SystemMessageManager {

	// 从广播接收器打开时isNewTask为true
	public static Intent jumpToActivity(Context context, String type,
			String logid, String id, boolean isNewTask) {
		Intent intent = new Intent(context, MainTabActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("logid", logid);
		intent.putExtra("id", id);
		// A context that isn't an activity, such as a broadcast receiver, needs
		// FLAG_ACTIVITY_NEW_TASK to start an activity.
		if (isNewTask) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return intent;
	}
}
