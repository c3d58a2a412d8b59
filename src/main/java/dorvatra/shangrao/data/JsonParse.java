/*
 * Parses push payloads and server answers. Bad input gives null or -1 instead of an exception, so
 * callers check the result rather than catching.
 */
package dorvatra.shangrao.data;

import com.huahan.utils.tools.ModelUtils;

import org.json.JSONObject;

import dorvatra.shangrao.model.PushInfoModel;
import dorvatra.shangrao.model.PushModel;

public class JsonParse {

	// 不是JSON时为null
	public static JSONObject getPushJsonObject(String json) {
		try {
			return new JSONObject(json);
		} catch (Exception e) {
			return null;
		}
	}

	public static PushModel getPushModel(String json) {
		JSONObject jsonObject = getPushJsonObject(json);
		if (jsonObject == null) {
			return null;
		}
		PushModel model = ModelUtils.setModelValues(PushModel.class, jsonObject);
		// The info model reads the same top-level object, so type, id and logid sit beside title
		// and content. For example, {"type":"1","id":"7","logid":"3","title":"T","content":"C"}
		// fills both models.
		model.setPushInfoModel(ModelUtils.setModelValues(PushInfoModel.class, jsonObject));
		return model;
	}

	// 100为成功，没有回答或不是JSON时为-1
	public static int getResponceCode(String result) {
		try {
			// A missing "code" key, or a value that isn't a number, also throws here and so gives
			// -1.
			return new JSONObject(result).getInt("code");
		} catch (Exception e) {
			return -1;
		}
	}
}
