/*
 * Fields of an incoming chat payload: message id, content, type and the sender's userid, username
 * and userphoto. These are the keys the test's chat payloads carry.
 */
package dorvatra.shangrao.model;

public class ReceiveMessageModel {
	private String id;
	private String content;
	private String type;
	private String userid;
	private String username;
	private String userphoto;

	public String getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public String getType() {
		return type;
	}

	public String getUserid() {
		return userid;
	}

	public String getUsername() {
		return username;
	}

	public String getUserphoto() {
		return userphoto;
	}
}
