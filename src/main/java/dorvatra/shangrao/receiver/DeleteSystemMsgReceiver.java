/*
 * Handles a tap on a system-message notification. It reads the PushModel from the "model" extra
 * and builds the detail-screen intent from the push info's type, log id and id. It then marks the
 * stored message with that id and starts the intent.
 */
package dorvatra.shangrao.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dorvatra.shangrao.manager.MessageManager;
import dorvatra.shangrao.manager.SystemMessageManager;
import dorvatra.shangrao.model.PushInfoModel;
import dorvatra.shangrao.model.PushModel;

/**
 * 
 * 功能:处理系统消息通知的点击
 */
public class DeleteSystemMsgReceiver extends BroadcastReceiver {

	/**
	 * 获取系统消息，更新其状态
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		PushModel pushModel = (PushModel) intent.getSerializableExtra("model");
		// A broadcast without the extra does nothing.
		if (pushModel != null) {
			PushInfoModel infoModel = pushModel.getPushInfoModel();
			Intent viewintent = SystemMessageManager.jumpToActivity(context,
					infoModel.getType(), infoModel.getLogid(),
					infoModel.getId(), true);
			MessageManager.getInstance(context).updateSystemMessageByID(
					infoModel.getId());
			// 跳转到相应的详情界面
			context.startActivity(viewintent);
		}
	}
}
