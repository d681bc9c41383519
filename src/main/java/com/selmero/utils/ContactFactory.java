/*
 * A lazily created shared holder for a list of ItemDataObject, so one part of the app can set the
 * list and another can read it.
 */
package com.selmero.utils;

import com.selmero.model.ItemDataObject;

import java.util.List;

public class ContactFactory {
	private static final String TAG = ContactFactory.class.getSimpleName();
	private static ContactFactory contactFactory;
	private List<ItemDataObject> itemDataObjects;

	public List<ItemDataObject> getItemDataObjects() {
		return itemDataObjects;
	}

	public void setItemDataObjects(List<ItemDataObject> itemDataObjects) {
		this.itemDataObjects = itemDataObjects;
	}

	/**
	 * The first call creates the instance, and later calls return that same object.
	 */
	public static ContactFactory getInstance() {
		if (contactFactory == null) {
			contactFactory = new ContactFactory();
		}
		return contactFactory;
	}

}
