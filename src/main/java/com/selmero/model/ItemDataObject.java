package com.selmero.model;

import java.io.Serializable;

/**
 * A row of a list: its payload and its kind (ItemDataObjectType, ITEM by default).
 */
public class ItemDataObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Object data;
	private int type = ItemDataObjectType.ITEM;

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
