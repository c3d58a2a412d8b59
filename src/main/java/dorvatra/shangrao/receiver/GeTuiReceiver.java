/*
 * Receives push broadcasts and branches on the bundle's "action" int. The payload branch decodes
 * the bytes as JSON and splits them by numeric type. Types below 100 are system pushes, which are
 * stored, notified and broadcast; type "20" instead opens a window-level conflict dialog. Types of
 * 100 and up are chat messages, which are saved as MessageModel rows and rebroadcast. The
 * client-id branch stores the id and, when a user is logged in, uploads it with the user id on a
 * worker thread. Re-login follows the same upload path and returns its response code to the
 * handler on the main looper. The instance fields are shared across these paths: the context is
 * set on each receive, the notification manager is fetched lazily, and the progress dialog is
 * reused.
 */
package dorvatra.shangrao.receiver;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.huahan.utils.tools.DensityUtils;
import com.huahan.utils.tools.FormatUtils;
import com.huahan.utils.tools.ModelUtils;
import com.huahan.utils.tools.ScreenUtils;
import com.huahan.utils.tools.TipUtils;
import com.huahan.utils.tools.ViewHelper;

import org.json.JSONObject;

import java.util.List;

import dorvatra.shangrao.MainTabActivity;
import dorvatra.shangrao.R;
import dorvatra.shangrao.constant.Config;
import dorvatra.shangrao.constant.ConstantParam;
import dorvatra.shangrao.data.JsonParse;
import dorvatra.shangrao.data.SystemDataManage;
import dorvatra.shangrao.im.ChatActivity;
import dorvatra.shangrao.manager.MessageManager;
import dorvatra.shangrao.model.MessageModel;
import dorvatra.shangrao.model.PushModel;
import dorvatra.shangrao.model.ReceiveMessageModel;
import dorvatra.shangrao.utils.UserInfoUtils;

/**
 * 个推消息接收器
 */

public class GeTuiReceiver extends BroadcastReceiver {

	/**
	 * Fetched only in the payload branch, before onReceiverMessage runs, because both notification
	 * methods call it without a null check. Both post with id 0, so a new notification replaces
	 * the one shown.
	 */
	private NotificationManager notificationManager;
	/**
	 * Set at the start of every onReceive. The handler, showProgressDialog and the client-id
	 * thread read this field instead of a parameter.
	 */
	private Context context;
	// 当前的dialog
	private Dialog progressBaseDialog;
	// 所有dialog的内容控件
	private TextView contentBaseTextView;
	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * builds the receiver. It receives the result that userReLogin's worker thread posts.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed for every message, so the progress dialog shown by userReLogin never
			// outlives the result.
			if (progressBaseDialog != null) {
				progressBaseDialog.dismiss();
			}
			switch (msg.what) {
			case 0:
				// arg1 holds the code JsonParse.getResponceCode read from the upload reply. Only
				// 100 counts as success; any other code opens the single-button failure dialog.
				if (msg.arg1 == 100) {
					TipUtils.showToast(context, R.string.login_su);
				} else {
					// 还是弹出对话框
					showIntentLoginDialog(context,
							context.getString(R.string.login_fa));
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onReceive(final Context context, Intent intent) {
		this.context = context;
		Bundle bundle = intent.getExtras();

		Log.i("chenyuan", "上虞 onReceive() action=" + bundle.getInt("action"));
		// Only the payload and client-id actions are handled; every other action is ignored.
		switch (bundle.getInt("action")) {
		case 10001:
			// 获取透传数据
			byte[] payload = bundle.getByteArray("payload");

			if (payload != null) {
				// Decoded with the platform's default charset.
				String data = new String(payload);

				Log.i("chenyuan", "Got Payload:" + data);

				// Obtained once per receiver instance and kept for later pushes.
				if (notificationManager == null) {
					notificationManager = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);
				}
				// 处理推送的消息
				onReceiverMessage(context, data);
			}
			break;

		case 10002:
			// 获取ClientID(CID)，已经登录时需要将token绑定uid
			String cid = bundle.getString("clientid");
			// The id is saved even when it is empty or the user is logged out, so userReLogin
			// always reads the latest value under "user_getui_token".
			UserInfoUtils.saveUserParam(this.context, "user_getui_token", cid);
			// The upload needs both a non-empty id and a login. It runs on a new thread so the
			// network call stays off the receiving thread.
			if (!TextUtils.isEmpty(cid)&&UserInfoUtils.isLogin(context)) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						String uid = UserInfoUtils.getUserParam(
								GeTuiReceiver.this.context, "user_id");
						String result = SystemDataManage.uploadToken(cid, uid);
						Log.i("chen", "更新用户的token===" + result);

					}
				}).start();
			}

			break;

		default:
			break;
		}
	}

	/**
	 * 接受的消息
	 * 
	 * @param jsonMsg
	 *            msg
	 */
	private void onReceiverMessage(final Context context, String jsonMsg) {
		// 类型小于100为系统消息，否则为聊天消息
		if (TextUtils.isEmpty(jsonMsg)) {
			return;
		}
		// Any exception is caught and logged below, so a bad push is dropped. For example, a
		// non-numeric "type" makes Integer.valueOf throw.
		try {
			JSONObject jsonObject = JsonParse.getPushJsonObject(jsonMsg);
			if (jsonObject == null) {
				return;
			}
			String theType = jsonObject.optString("type");
			if (TextUtils.isEmpty(theType)) {
				return;
			}
			// For example, "3" goes to the system path and "101" goes to the chat path with media
			// type "1".
			int type = Integer.valueOf(theType);

			// System pushes are parsed again from the raw string into a PushModel. The inner try
			// logs the exception class and message without reaching the outer handler.
			if (type < 100) {

				try {
					// 其他，正常数据
					PushModel model = JsonParse.getPushModel(jsonMsg);
					if (model != null) {
						Log.i("chenyuan",
								"显示的消息的类型是==="
										+ model.getPushInfoModel().getType());
						// 类型为登陆冲突
						if (model != null
								&& model.getPushInfoModel().getType()
										.equals("20")) {

							if (UserInfoUtils.isLogin(context)) {
								// 弹出含有两个按钮的dialog
								Log.i("chenyuan", "开始执行显示登陆冲突的对话框");
								showConflictLoginDialog(context, model.getContent());
							}

						} else {
							// 1、保存消息到本地
							saveMessageToLocal(context, model);
							// 2、显示通知
							sendMessageNotification(context, model);
							// 3、发送广播
							sendSystemMsgBroad(context, model);
						}
					}

				} catch (Exception e) {
					Log.i("chenyuan", "显示消息失败======" + e.getClass() + "=="
							+ e.getMessage());
				}

			} else {
				Log.i("chen", "111");
				// 聊天推送
				ReceiveMessageModel model = ModelUtils.setModelValues(
						ReceiveMessageModel.class, jsonObject);
				if (model == null || TextUtils.isEmpty(model.getId())) {
					return;
				} else {
					Log.i("chen", "222");
				}
				// Builds the incoming chat row. The time is the local receipt time, formatted
				// "yyyy-MM-dd HH:mm:ss", not a server timestamp.
				MessageModel messageModel = new MessageModel();
				messageModel.setListene(false);
				messageModel.setMessageContent(model.getContent());
				messageModel.setMessageFrom("1");

				// The media type is the push type minus 100 as a string: 100 gives "0", 101 gives
				// "1" and 102 gives "2".
				messageModel.setMessageMediaType(type - 100 + "");
				messageModel.setMessageSendState("2");
				messageModel.setMessageTime(FormatUtils
						.getNowFormatDateString("yyyy-MM-dd HH:mm:ss"));
				messageModel.setMsgServerID(model.getId());
				messageModel.setReadState("0");
				messageModel.setReceiverID(model.getUserid());
				messageModel.setReceiverImage(model.getUserphoto());
				// For voice, the remark is the part after the underscore in the content before its
				// first dot. For example, "abc_12.amr" becomes "abc_12", then ["abc","12"], so the
				// remark is "12". "a_b_3.amr" splits into three parts, so the remark is "0".
				if (type == 102) {
					// 语音时长取自文件名中"_"后的部分
					String content = model.getContent();
					String voiceTimes = content.split("\\.")[0];
					String[] split = voiceTimes.split("_");
					if (split.length == 2) {
						messageModel.setRemark(split[1]);
					} else {
						messageModel.setRemark("0");
					}
				} else {
					messageModel.setRemark("");
				}

				// UserID and the head image come from the logged-in user. The Receiver fields
				// carry the pushing user's id, photo and name.
				messageModel.setUserHeadImage(UserInfoUtils.getUserParam(
						context, "user_image"));
				messageModel.setUserID(UserInfoUtils.getUserParam(context,
						"user_id"));
				messageModel.setReceiverName(model.getUsername());
				Log.i("chen", "333");
				// 本地保存聊天信息
				long msgID = MessageManager.getInstance(
						context.getApplicationContext()).insert(messageModel);
				messageModel.setMsgID(msgID + "");
				// The notification is skipped while the chat screen is on top. The broadcast below
				// is always sent.
				if (!isChatNow(context)) {
					sendNotification(context, model);
				}
				// 发送广播，局部刷新界面
				Intent intent = new Intent(ConstantParam.ACTION_NEW_MSG);
				intent.putExtra("model", messageModel);
				context.sendBroadcast(intent);
			}

		} catch (Exception e) {
			Log.e("chen", "处理失败", e);
		}
	}

	/**
	 * 发送系统消息更新的广播
	 * 
	 * @param context
	 * @param model
	 */
	private void sendSystemMsgBroad(Context context, PushModel model) {
		// The action is the package name plus "_system_msg_change". The broadcast carries no
		// extras.
		Intent intent = new Intent(Config.getPACKAGE_NAME()
				+ "_system_msg_change");
		context.sendBroadcast(intent);
	}

	/**
	 * 发送Notification
	 * 
	 * @param context
	 * @param model
	 */
	private void sendMessageNotification(Context context, PushModel model) {
		// The push content doubles as the ticker text.
		Notification notification = new Notification(
				Config.getLogoID(), model.getContent(),
				System.currentTimeMillis());
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		// Sound and vibration are added only when the user's notify mode is active. The chat
		// notification always adds them.
		if (UserInfoUtils.isNofityModeActive(context)) {
			notification.defaults = Notification.DEFAULT_SOUND
					| Notification.DEFAULT_VIBRATE;
		}
		// 跳转意图
		Intent theIntent = new Intent(Config.getPACKAGE_NAME()
				+ "_msg_delete");
		// The tap sends a broadcast carrying the PushModel under "model", the extra
		// DeleteSystemMsgReceiver reads.
		theIntent.putExtra("model", model);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, and each new push
		// replaces its extras.
		PendingIntent thePendingIntent = PendingIntent.getBroadcast(context, 0,
				theIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// The content is shown as the title line and the model title as the text line.
		notification.setLatestEventInfo(context, model.getContent(),
				model.getTitle(), thePendingIntent);
		Log.i("chenyuan", "notification manager is "
				+ notificationManager);
		notificationManager.notify(0, notification);
	}

	/**
	 * 存储消息到本地
	 * 
	 * @param context
	 * @param model
	 */
	private void saveMessageToLocal(Context context, PushModel model) {
		String userId = UserInfoUtils.getUserParam(context, "user_id");
		// 存储消息
		MessageManager.getInstance(context).insertSystemMessage(model, userId);
		Log.i("chenyuan", "保存用户的数据");
	}

	/**
	 * 通知提示
	 * 
	 * @param context
	 *            上下文环境
	 * @param msg
	 *            收到的聊天消息
	 */
	private void sendNotification(Context context, ReceiveMessageModel msg) {
		// Types other than 100, 101 and 102 leave the message empty, so only the username and a
		// colon are shown.
		String message = "";
		if (msg.getType().equals("100")) {
			// 文字
			message = msg.getContent();
		} else if (msg.getType().equals("101")) {
			// 图片
			message = context.getString(R.string.msg_image);
		} else if (msg.getType().equals("102")) {
			// 语音
			message = context.getString(R.string.msg_voice);
		}
		Notification notification = new Notification(Config.getLogoID(),
				msg.getUsername() + ":" + message, System.currentTimeMillis());

		// NEW_TASK is needed to start an activity from a receiver context. CLEAR_TOP drops the
		// screens above an existing chat activity.
		Intent theIntent = new Intent(context, ChatActivity.class);
		theIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		theIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Log.i("yuan", "id===========" + msg.getUserid());
		Log.i("yuan", "name===========" + msg.getUsername());
		Log.i("yuan", "head===========" + msg.getUserphoto());
		theIntent.putExtra("id", msg.getUserid());
		theIntent.putExtra("name", msg.getUsername());
		theIntent.putExtra("head", msg.getUserphoto());
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_SOUND
				| Notification.DEFAULT_VIBRATE;
		// Uses request code 0 with update-current, like the system notification. Tapping opens the
		// chat with the most recent sender.
		PendingIntent thePendingIntent = PendingIntent.getActivity(context, 0,
				theIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification.setLatestEventInfo(context, msg.getUsername(), message,
				thePendingIntent);

		notificationManager.notify(0, notification);

	}

	/**
	 * 判断当前是不是在聊天界面上
	 * 
	 * @param context
	 * @return
	 */
	private boolean isChatNow(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is read. An empty list counts as not chatting.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks.isEmpty()) {
			return false;
		}
		ComponentName topActivity = tasks.get(0).topActivity;
		Log.i("chen", "top activity is==" + topActivity.getClassName());
		// The top activity's class name is compared with ConstantParam.CHAT_ACTIVITY.
		return topActivity.getClassName().equals(ConstantParam.CHAT_ACTIVITY);
	}

	/**
	 * 显示登陆冲突对话框
	 * 
	 * @param context
	 * @param msg
	 */
	private void showConflictLoginDialog(final Context context, String msg) {
		// The view is added straight to the application WindowManager as a TYPE_SYSTEM_ALERT
		// window, not hosted in an activity. Each button removes it before acting.
		final WindowManager manager = (WindowManager) context
				.getApplicationContext().getSystemService(
						Context.WINDOW_SERVICE);
		// 显示一个
		final View dialogView = View.inflate(context.getApplicationContext(),
				R.layout.dialog_capture_tip, null);
		TextView titleTextView = (TextView) ViewHelper.getView(dialogView,
				R.id.tv_dialog_msg);
		final TextView exitTextView = (TextView) ViewHelper.getView(dialogView,
				R.id.tv_dialog_cancel);
		TextView sureTextView = (TextView) ViewHelper.getView(dialogView,
				R.id.tv_dialog_sure);
		sureTextView.setText(R.string.re_login);
		exitTextView.setText(R.string.exit);
		// 设置内容
		titleTextView.setText(msg);
		// 设置事件
		exitTextView.setOnClickListener(new View.OnClickListener() {
			// Exit clears the stored user info before going to the main tab, so the user comes
			// back logged out.
			@Override
			public void onClick(View v) {
				// 退出程序，退出
				manager.removeView(dialogView);
				// 清空本地的资料
				UserInfoUtils.clear(context);
				// 跳转到首页
				startMainTabActivity(context);
			}
		});
		sureTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				manager.removeView(dialogView);
				// 重新登录
				userReLogin(context);
			}
		});
		// The width is the screen width minus 40dp. For example, on a 1080-pixel-wide screen where
		// 40dp converts to 120px, the dialog is 960px wide.
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		// 获得屏幕宽度
		int width = ScreenUtils.getScreenWidth(context);
		// 设置对话框大小
		layoutParams.width = width - DensityUtils.dip2px(context, 40);
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.format = PixelFormat.TRANSLUCENT;// 设置背景透明
		// This assignment replaces the FLAG_BLUR_BEHIND given to the constructor, so only dimming
		// at 0.5 applies.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;// 背景变暗
		layoutParams.dimAmount = 0.5f;
		manager.addView(dialogView, layoutParams);
	}

	/**
	 * 显示登陆失败的对话框
	 * 
	 * @param context
	 * @param msg
	 */
	private void showIntentLoginDialog(final Context context, String msg) {
		// Uses the same layout as the conflict dialog, but the exit button and separator are
		// hidden. Its one button only goes to the main tab and does not retry.
		final WindowManager manager = (WindowManager) context
				.getApplicationContext().getSystemService(
						Context.WINDOW_SERVICE);
		// 显示一个
		final View dialogView = View.inflate(context.getApplicationContext(),
				R.layout.dialog_capture_tip, null);
		TextView titleTextView = (TextView) ViewHelper.getView(dialogView,
				R.id.tv_dialog_msg);
		final TextView exitTextView = (TextView) ViewHelper.getView(dialogView,
				R.id.tv_dialog_cancel);
		TextView sureTextView = (TextView) ViewHelper.getView(dialogView,
				R.id.tv_dialog_sure);
		sureTextView.setText(R.string.re_login);
		exitTextView.setText(R.string.exit);
		// 隐藏按钮
		exitTextView.setVisibility(View.GONE);
		// 隐藏seperator
		View line = ViewHelper.getView(dialogView, R.id.view);
		line.setVisibility(View.GONE);
		// 设置内容
		titleTextView.setText(msg);
		// 设置事件

		sureTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				manager.removeView(dialogView);
				// 跳转到首页
				startMainTabActivity(context);
			}
		});
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		// 获得屏幕宽度
		int width = ScreenUtils.getScreenWidth(context);
		// 设置对话框大小
		layoutParams.width = width - DensityUtils.dip2px(context, 40);
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;// 背景变暗
		layoutParams.format = PixelFormat.TRANSLUCENT;// 设置背景透明
		layoutParams.dimAmount = 0.5f;
		manager.addView(dialogView, layoutParams);
	}

	/**
	 * 用户重新登录
	 * 
	 * @param context
	 */
	protected void userReLogin(final Context context) {
		// The progress dialog is shown before the thread starts, and the handler dismisses it when
		// the result arrives.
		showProgressDialog(R.string.login_ing);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String uid = UserInfoUtils.getUserParam(context, "user_id");
				String token = UserInfoUtils.getUserParam(context, "user_getui_token");
				// Re-login means uploading the stored push token with the stored user id again.
				String result = SystemDataManage.uploadToken(token, uid);
				Log.i("chen", "更新用户的token===" + result);
				// The response code goes in arg1 with what 0, the only case the handler acts on.
				Message handlerMessage = handler.obtainMessage();
				handlerMessage.what = 0;
				handlerMessage.arg1 = JsonParse.getResponceCode(result);
				handler.sendMessage(handlerMessage);

			}
		}).start();

	}

	/**
	 * 显示progress dialog
	 * 
	 * @param contentResId
	 *            dialog内容id
	 */
	protected void showProgressDialog(int contentResId) {
		Log.i("chenyuan", "1开始显示dialog");
		// Built once per receiver from the context field, which onReceive must already have set.
		// Later calls change only the text.
		if (progressBaseDialog == null) {
			progressBaseDialog = new Dialog(context, R.style.huahan_dialog);
			View view = View.inflate(context, R.layout.dialog_huahan_custom,
					null);
			contentBaseTextView = view.findViewById(R.id.tv_dialog_content);
			progressBaseDialog.setContentView(view);
		}
		// A resource id of zero or less falls back to the loading text.
		if (contentResId <= 0) {
			contentBaseTextView.setText(R.string.loadding);
		} else {
			contentBaseTextView.setText(contentResId);
		}
		// System-alert type lets the dialog show from a receiver context.
		progressBaseDialog.getWindow().setType(
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		// The back key cancels the dialog, but a touch outside it does not.
		progressBaseDialog.setCancelable(true);
		progressBaseDialog.setCanceledOnTouchOutside(false);

		Log.i("chenyuan", "2开始显示dialog");
		progressBaseDialog.show();
		Log.i("chenyuan", "3开始显示dialog");
	}

	/**
	 * 发送广播，通知主页面显示
	 * 
	 * @param context
	 */
	private void startMainTabActivity(Context context) {

		// A broadcast is sent first, then MainTabActivity is started. NEW_TASK is needed outside
		// an activity, and CLEAR_TOP removes the screens above an existing main tab.
		Intent broadIntent = new Intent(ConstantParam.INTENT_START_MAIN_TAB);
		context.sendBroadcast(broadIntent);

		Intent intent = new Intent(context, MainTabActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
