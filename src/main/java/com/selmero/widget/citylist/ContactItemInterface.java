package com.selmero.widget.citylist;

/**
 * A row of the indexed contact list: the text it shows and the key it is indexed by.
 */
public interface ContactItemInterface {
	/** Key whose first letter files the row under a section, e.g. the pinyin of a name. */
	String getItemForIndex();

	/** Text shown in the row. */
	String getDisplayInfo();
}
