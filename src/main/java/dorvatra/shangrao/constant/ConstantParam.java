/*
 * Constants shared across the app: the server base address, two broadcast actions and the chat
 * screen's class name.
 */
package dorvatra.shangrao.constant;

public class ConstantParam {
	// 服务器地址，指向本机的服务器
	public static final String BASE_URL = "http://127.0.0.1:8086/";
	// 新聊天消息的广播
	public static final String ACTION_NEW_MSG = "dorvatra.shangrao_new_msg";
	// 打开主页面前的广播
	public static final String INTENT_START_MAIN_TAB = "dorvatra.shangrao_start_main_tab";
	/**
	 * This must equal ChatActivity's full class name. The test makes it the top activity, and an
	 * incoming voice message then gets no notification.
	 */
	public static final String CHAT_ACTIVITY = "dorvatra.shangrao.im.ChatActivity";
}
