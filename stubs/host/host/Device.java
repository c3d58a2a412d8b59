// 启动：在Robolectric中扮演设备，逐行执行脚本(见README)，打印设备上新出现的东西
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import dorvatra.shangrao.utils.UserInfoUtils;

@RunWith(RobolectricTestRunner.class)
public class Device {
	private final Application app = RuntimeEnvironment.getApplication();
	private final Set<Object> seen = new HashSet<>();

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		AppServer.start();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("push.script")))) {
			String[] words = line.split(" ", 2);
			System.out.println("\n> " + line);
			if (words[0].equals("login")) {
				UserInfoUtils.saveUserParam(app, "user_id", words[1]);
			} else if (words[0].equals("top")) {
				top(words[1]);
			} else if (words[0].equals("clientid")) {
				GeTuiService.sendClientId(app, words[1]);
			} else if (words[0].equals("payload")) {
				GeTuiService.sendPayload(app, words[1]);
			} else if (words[1].equals("notification")) {
				List<Notification> list = notifications();
				list.get(list.size() - 1).contentIntent.send();
			} else {
				int id = app.getResources().getIdentifier(words[1], "id", app.getPackageName());
				View view = window() != null ? window() : ShadowDialog.getLatestDialog().getWindow().getDecorView();
				view.findViewById(id).performClick();
			}
			settle();
			show();
		}
	}

	public static void top(String activity) {
		Context app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, activity);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	// 等应用new Thread开的线程和主线程做完
	public static void settle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().startsWith("Thread-")) {
				thread.join(10000);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	// 最新的窗口，没有时为null
	public static View window() {
		List<View> views = ((ShadowWindowManagerImpl) shadowOf((WindowManager) RuntimeEnvironment
				.getApplication().getSystemService(Context.WINDOW_SERVICE))).getViews();
		return views.isEmpty() ? null : views.get(views.size() - 1);
	}

	public static List<Notification> notifications() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private void show() throws Exception {
		for (Notification n : notifications()) {
			if (seen.add(n)) {
				System.out.println("notification: " + n.tickerText + " | " + shadowOf(n).getContentTitle() + " | "
						+ shadowOf(n).getContentText() + " | tap: " + describe(shadowOf(n.contentIntent).getSavedIntent()));
			}
		}
		if (window() != null && seen.add(window())) {
			System.out.println("window:" + texts(window()));
		}
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (seen.add(dialog)) {
				System.out.println("dialog:" + texts(dialog.getWindow().getDecorView()));
			}
		}
		Toast toast = ShadowToast.getLatestToast();
		if (toast != null && seen.add(toast)) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (seen.add(intent)) {
				System.out.println("broadcast: " + describe(intent));
			}
		}
		for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null;) {
			System.out.println("activity: " + describe(intent));
		}
	}

	private static String texts(View view) {
		String text = "";
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			text = " [" + ((TextView) view).getText() + "]";
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			text += texts(((ViewGroup) view).getChildAt(i));
		}
		return text;
	}

	private static String describe(Intent intent) throws Exception {
		String text = intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
		Bundle extras = intent.getExtras();
		for (String key : extras == null ? Collections.<String>emptySet() : extras.keySet()) {
			text += " " + key + "=" + value(extras.get(key));
		}
		return text;
	}

	// 模型逐个字段列出
	private static String value(Object value) throws Exception {
		if (value instanceof byte[]) {
			return new String((byte[]) value, "UTF-8");
		} else if (value == null || !value.getClass().getName().startsWith("dorvatra")) {
			return String.valueOf(value);
		}
		String text = "{";
		for (Field field : value.getClass().getDeclaredFields()) {
			field.setAccessible(true);
			text += " " + field.getName() + "=" + value(field.get(value));
		}
		return text + " }";
	}
}
