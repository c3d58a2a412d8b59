/*
 * Sends a user's push token to the server as a GET request and returns the first line of the
 * answer.
 */
package dorvatra.shangrao.data;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;

import dorvatra.shangrao.constant.ConstantParam;

public class SystemDataManage {

	// 返回服务器的回答，连不上时为null
	public static String uploadToken(String token, String uid) {
		try {
			// Both values are URL-encoded as UTF-8, so an & or = inside them can't break the
			// query.
			URL url = new URL(ConstantParam.BASE_URL + "uploadtoken?user_id="
					+ URLEncoder.encode(uid, "UTF-8") + "&token=" + URLEncoder.encode(token, "UTF-8"));
			// Only the first line is read, which is enough for a one-line JSON answer such as
			// {"code":100}.
			return new BufferedReader(new InputStreamReader(url.openStream(), "UTF-8")).readLine();
		} catch (IOException e) {
			return null;
		}
	}
}
