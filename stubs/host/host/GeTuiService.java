// 个推推送服务的替身：像设备上的服务一样以个推的action广播透传消息或ClientID
package host;

import android.content.Context;
import android.content.Intent;

import java.nio.charset.StandardCharsets;

public class GeTuiService {

	public static void sendPayload(Context context, String json) {
		context.sendBroadcast(intent(10001).putExtra("payload", json.getBytes(StandardCharsets.UTF_8)));
	}

	public static void sendClientId(Context context, String cid) {
		context.sendBroadcast(intent(10002).putExtra("clientid", cid));
	}

	// appid为占位，同清单
	private static Intent intent(int action) {
		return new Intent("com.igexin.sdk.action.appid").putExtra("action", action);
	}
}
