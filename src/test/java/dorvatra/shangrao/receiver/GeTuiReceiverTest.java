/*
 * Robolectric tests that feed push broadcasts to the app and check what appears on the device.
 * GeTuiService sends a payload or client id broadcast, and Device.settle waits for background
 * threads and the main looper. Each test then reads message.db through MessageManager, along with
 * posted notifications, sent broadcasts, started activities and alert windows. setUp starts
 * AppServer and logs in as u1. The server stays up for the whole run because start returns early
 * once a server exists. The tests expect empty tables and no notifications when they begin.
 */
package dorvatra.shangrao.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import dorvatra.shangrao.MainTabActivity;
import dorvatra.shangrao.R;
import dorvatra.shangrao.constant.ConstantParam;
import dorvatra.shangrao.im.ChatActivity;
import dorvatra.shangrao.manager.MessageManager;
import dorvatra.shangrao.model.MessageModel;
import dorvatra.shangrao.utils.UserInfoUtils;
import host.AppServer;
import host.Device;
import host.GeTuiService;

@RunWith(RobolectricTestRunner.class)
public class GeTuiReceiverTest {
	/**
	 * Login-conflict push of type "20". While logged in it opens an alert window showing its
	 * content; while logged out it does nothing.
	 */
	private static final String CONFLICT = "{\"type\":\"20\",\"content\":\"elsewhere\"}";
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		AppServer.start();
		// A non-empty user_id makes isLogin true, and system messages stored later carry this id
		// in user_id.
		UserInfoUtils.saveUserParam(app, "user_id", "u1");
	}

	/**
	 * Settling right after the send lets the threads and main-looper posts started by the
	 * broadcast finish before any assertion.
	 */
	private void payload(String json) throws Exception {
		GeTuiService.sendPayload(app, json);
		Device.settle();
	}

	/**
	 * Builds a chat payload from sender u2, named Li, with photo p.png. Values are spliced in
	 * unescaped, so they must not contain quotes or backslashes. In these tests type "100" is text
	 * and "102" is voice.
	 */
	private static String chat(String type, String id, String content) {
		return "{\"type\":\"" + type + "\",\"id\":\"" + id + "\",\"content\":\"" + content
				+ "\",\"userid\":\"u2\",\"username\":\"Li\",\"userphoto\":\"p.png\"}";
	}

	private String column(String table, String name) {
		// Reads only the first row, which is enough because each test stores at most one row per
		// table before reading. A null result means the table has no rows.
		Cursor cursor = MessageManager.getInstance(app).getReadableDatabase().query(table, null, null, null, null, null, null);
		return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(name)) : null;
	}

	private Intent lastBroadcast() {
		List<Intent> intents = shadowOf(app).getBroadcastIntents();
		// The newest broadcast is last. If none was sent, get(-1) throws
		// IndexOutOfBoundsException.
		return intents.get(intents.size() - 1);
	}

	private String startedActivity() {
		// Consumes the next started activity from the queue, so two calls return two different
		// starts. With none queued this throws a NullPointerException.
		return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void systemMessageIsStoredNotifiedAndOpenedFromItsNotification() throws Exception {
		// Type "1" is a system message; id, logid, title and content all come from the same
		// top-level object.
		payload("{\"type\":\"1\",\"id\":\"7\",\"logid\":\"3\",\"title\":\"T\",\"content\":\"C\"}");
		assertEquals("u1", column("system_message", "user_id"));
		assertEquals("0", column("system_message", "read_state"));
		Notification notification = Device.notifications().get(0);
		// The notification puts the content as its title and the title as its text: "C" over "T".
		assertEquals("C", shadowOf(notification).getContentTitle());
		assertEquals("T", shadowOf(notification).getContentText());
		assertEquals("dorvatra.shangrao_system_msg_change", lastBroadcast().getAction());

		// Tapping runs the notification's PendingIntent. After settling, the row reads as read and
		// MainTabActivity is opened with the SystemMessageManager extras.
		notification.contentIntent.send();
		Device.settle();
		assertEquals("1", column("system_message", "read_state"));
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), opened.getComponent().getClassName());
		// The three extras are compared as one string: type 1, logid 3, id 7.
		assertEquals("1 3 7", opened.getStringExtra("type") + " " + opened.getStringExtra("logid") + " " + opened.getStringExtra("id"));
	}

	@Test
	public void malformedPayloadsAndConflictWhileLoggedOutChangeNothing() throws Exception {
		// Each input fails differently: one isn't JSON, one has no type, one is a chat with an
		// empty id, and the last is a conflict after logging out.
		payload("not json");
		payload("{\"id\":\"7\",\"content\":\"C\"}");
		payload(chat("100", "", "hi"));
		UserInfoUtils.clear(app);
		payload(CONFLICT);
		// Nothing may be stored, posted or shown for any of them.
		assertNull(column("system_message", "id"));
		assertNull(column("chat_message", "_id"));
		assertTrue(Device.notifications().isEmpty());
		assertNull(Device.window());
	}

	@Test
	public void chatTextWithNoTaskIsStoredNotifiedAndBroadcast() throws Exception {
		// There is no Device.top call, so no running task has ChatActivity on top, and the message
		// is notified as well as broadcast.
		payload(chat("100", "m1", "hi"));
		Notification notification = Device.notifications().get(0);
		// The ticker is username, a colon, then content: "Li" and "hi" give "Li:hi".
		assertEquals("Li:hi", notification.tickerText.toString());
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
		// The chat screen gets the sender's userid, username and userphoto as the extras id, name
		// and head.
		assertEquals("u2 Li p.png", open.getStringExtra("id") + " " + open.getStringExtra("name") + " " + open.getStringExtra("head"));
		Intent broadcast = lastBroadcast();
		assertEquals(ConstantParam.ACTION_NEW_MSG, broadcast.getAction());
		// The broadcast model's msgID is the new chat_message row's _id as text.
		assertEquals(column("chat_message", "_id"), ((MessageModel) broadcast.getSerializableExtra("model")).getMsgID());
	}

	@Test
	public void voiceInChatScreenKeepsItsLengthAndIsOnlyBroadcast() throws Exception {
		// Puts ChatActivity on top of the only running task, as if the chat screen were open.
		Device.top(ConstantParam.CHAT_ACTIVITY);
		payload(chat("102", "m2", "v_5.amr"));
		assertEquals("5", column("chat_message", "remark"));
		// With the chat screen open, no notification is posted and only the new-message broadcast
		// is sent.
		assertTrue(Device.notifications().isEmpty());
		assertEquals(ConstantParam.ACTION_NEW_MSG, lastBroadcast().getAction());
	}

	@Test
	public void clientIdIsSavedAndUploadedForTheUser() throws Exception {
		GeTuiService.sendClientId(app, "cid-1");
		Device.settle();
		// The id is saved under user_getui_token and uploaded for the logged-in user u1; AppServer
		// keys tokens by user_id.
		assertEquals("cid-1", UserInfoUtils.getUserParam(app, "user_getui_token"));
		assertEquals("cid-1", AppServer.tokens.get("u1"));
	}

	private View conflict() throws Exception {
		payload(CONFLICT);
		// Device.window is the newest window added through the window manager, or null if there is
		// none.
		return Device.window();
	}

	private String message(View window) {
		// Requires a system-alert window, which can show over any screen.
		assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, ((WindowManager.LayoutParams) window.getLayoutParams()).type);
		return ((TextView) window.findViewById(R.id.tv_dialog_msg)).getText().toString();
	}

	@Test
	public void loginConflictExitsOrLogsInAgain() throws Exception {
		// Three rounds: cancel logs out, sure without a saved token fails, and sure with a token
		// succeeds.
		View window = conflict();
		assertEquals("elsewhere", message(window));
		// Cancel closes the window, clears user_id, broadcasts INTENT_START_MAIN_TAB and opens
		// MainTabActivity.
		window.findViewById(R.id.tv_dialog_cancel).performClick();
		assertNull(Device.window());
		assertEquals("", UserInfoUtils.getUserParam(app, "user_id"));
		assertEquals(ConstantParam.INTENT_START_MAIN_TAB, lastBroadcast().getAction());
		assertEquals(MainTabActivity.class.getName(), startedActivity());

		// Cancel cleared all preferences, so the test logs in again before the next conflict.
		UserInfoUtils.saveUserParam(app, "user_id", "u1");
		conflict().findViewById(R.id.tv_dialog_sure).performClick();
		// Settling lets any work the click started finish before the next window is read.
		Device.settle();
		window = Device.window();
		// Without user_getui_token the retry fails: a window shows login_fa with only the sure
		// button, and the cancel button and divider are hidden.
		assertEquals(app.getString(R.string.login_fa), message(window));
		assertEquals(View.GONE, window.findViewById(R.id.tv_dialog_cancel).getVisibility());
		assertEquals(View.GONE, window.findViewById(R.id.view).getVisibility());
		window.findViewById(R.id.tv_dialog_sure).performClick();
		assertEquals(MainTabActivity.class.getName(), startedActivity());

		// With a token saved, the retry ends with no window and a login_su toast.
		UserInfoUtils.saveUserParam(app, "user_getui_token", "tok");
		conflict().findViewById(R.id.tv_dialog_sure).performClick();
		Device.settle();
		assertNull(Device.window());
		assertEquals(app.getString(R.string.login_su), ShadowToast.getTextOfLatestToast());
	}
}
