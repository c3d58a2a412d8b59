/*
 * Type, id and logid of a system push, filled by JsonParse from the payload's top level and stored
 * by MessageManager.
 */
package dorvatra.shangrao.model;

import java.io.Serializable;

public class PushInfoModel implements Serializable {
	private String type;
	private String id;
	private String logid;

	public String getType() {
		return type;
	}

	public String getId() {
		return id;
	}

	public String getLogid() {
		return logid;
	}
}
