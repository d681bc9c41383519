package com.selmero.model;

import java.io.Serializable;

/**
 * A stored push message (table push_message); data is a PostDO, PostReplyDO or UserDO.
 */
public class PushMessageDO implements Serializable {

	private static final long serialVersionUID = 1L;

	private int messageId;
	private String title;
	private Object data;

	public int getMessageId() {
		return messageId;
	}

	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
