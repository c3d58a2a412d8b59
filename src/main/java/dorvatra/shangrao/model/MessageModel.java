/*
 * Holds one chat message and is Serializable so it can travel as an intent extra; the test reads
 * it back from the new-message broadcast under "model". MessageManager maps every declared field
 * to a chat_message column of the same name, so adding, removing or renaming a field changes that
 * table.
 */
package dorvatra.shangrao.model;

import java.io.Serializable;

public class MessageModel implements Serializable {
	/**
	 * The only field that isn't a String; MessageManager.insert stores it as the text "true" or
	 * "false".
	 */
	private boolean listene;
	private String messageContent;
	private String messageFrom;
	private String messageMediaType;
	private String messageSendState;
	private String messageTime;
	/**
	 * msgServerID and msgID are separate columns. In the test, the broadcast model's msgID equals
	 * the stored row's _id.
	 */
	private String msgServerID;
	private String readState;
	private String receiverID;
	private String receiverImage;
	/**
	 * For a voice message the test expects its length here: content "v_5.amr" gives remark "5".
	 */
	private String remark;
	private String userHeadImage;
	private String userID;
	private String receiverName;
	private String msgID;

	/**
	 * msgID is the only field with a getter. The others are written through setters and read back
	 * by reflection.
	 */
	public String getMsgID() {
		return msgID;
	}

	public void setListene(boolean listene) {
		this.listene = listene;
	}

	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}

	public void setMessageFrom(String messageFrom) {
		this.messageFrom = messageFrom;
	}

	public void setMessageMediaType(String messageMediaType) {
		this.messageMediaType = messageMediaType;
	}

	public void setMessageSendState(String messageSendState) {
		this.messageSendState = messageSendState;
	}

	public void setMessageTime(String messageTime) {
		this.messageTime = messageTime;
	}

	public void setMsgServerID(String msgServerID) {
		this.msgServerID = msgServerID;
	}

	public void setReadState(String readState) {
		this.readState = readState;
	}

	public void setReceiverID(String receiverID) {
		this.receiverID = receiverID;
	}

	public void setReceiverImage(String receiverImage) {
		this.receiverImage = receiverImage;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setUserHeadImage(String userHeadImage) {
		this.userHeadImage = userHeadImage;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	public void setMsgID(String msgID) {
		this.msgID = msgID;
	}
}
