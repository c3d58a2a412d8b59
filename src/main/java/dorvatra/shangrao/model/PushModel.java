/*
 * Title and content of a push, plus a PushInfoModel that JsonParse sets afterwards from the same
 * JSON object; getPushInfoModel returns null until then.
 */
package dorvatra.shangrao.model;

import java.io.Serializable;

public class PushModel implements Serializable {
	private String title;
	private String content;
	private PushInfoModel pushInfoModel;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public PushInfoModel getPushInfoModel() {
		return pushInfoModel;
	}

	public void setPushInfoModel(PushInfoModel pushInfoModel) {
		this.pushInfoModel = pushInfoModel;
	}
}
