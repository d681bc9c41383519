/*
 * Shows city rows under first-letter headers and backs a fast-scroll letter index. The constructor
 * walks the items once and records each new first letter with the position where it first appears.
 * getView shows a header on a row whose letter differs from the row above, and the SectionIndexer
 * methods translate between those letters and positions. Search mode only hides headers; the
 * section lists stay as the constructor built them.
 */
package com.selmero.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.selmero.tshirtdiy.R;
import com.selmero.widget.citylist.ContactItemInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * City rows grouped by the first letter of their index key. The letter is shown above the first
 * row of each group, except in search mode, where the rows are a plain list of matches.
 */
public class CityAdapter extends ArrayAdapter<ContactItemInterface> implements SectionIndexer {
	private int resource;
	private boolean inSearchMode = false;
	/**
	 * Parallel lists where sections.get(i) first appears at row sectionPositions.get(i). For
	 * Anqing, Anshan and Baoding they are [A, B] and [0, 2].
	 */
	private final List<String> sections = new ArrayList<String>();
	private final List<Integer> sectionPositions = new ArrayList<Integer>();

	public CityAdapter(Context context, int resource, List<ContactItemInterface> items) {
		super(context, resource, items);
		this.resource = resource;
		for (int i = 0; i < items.size(); i++) {
			String letter = sectionOf(items.get(i));
			// A letter that comes back later, after another letter, is not added a second time, so
			// it keeps its first position.
			if (!sections.contains(letter)) {
				sections.add(letter);
				sectionPositions.add(i);
			}
		}
	}

	public void setInSearchMode(boolean inSearchMode) {
		this.inSearchMode = inSearchMode;
	}

	private static String sectionOf(ContactItemInterface item) {
		String key = item.getItemForIndex();
		// A null or empty key falls into the "#" group; any other key uses its first character
		// upper-cased.
		return (key == null || key.length() == 0) ? "#" : key.substring(0, 1).toUpperCase();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
		ContactItemInterface item = getItem(position);
		TextView headerView = (TextView) view.findViewById(R.id.city_item_section_header);
		TextView nameView = (TextView) view.findViewById(R.id.city_item_name);
		String section = sectionOf(item);
		// Row 0 always starts a group; every later row compares its letter with the row above.
		boolean firstOfSection = position == 0 || !section.equals(sectionOf(getItem(position - 1)));
		headerView.setText(section);
		headerView.setVisibility(!inSearchMode && firstOfSection ? View.VISIBLE : View.GONE);
		nameView.setText(item.getDisplayInfo());
		return view;
	}

	@Override
	public Object[] getSections() {
		return sections.toArray(new String[sections.size()]);
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		if (sectionPositions.isEmpty()) {
			return 0;
		}
		// Indexes outside the list are clamped. With [A, B], section 5 gives row 2 (B's start) and
		// -1 gives row 0.
		return sectionPositions.get(Math.max(0, Math.min(sectionIndex, sectionPositions.size() - 1)));
	}

	@Override
	public int getSectionForPosition(int position) {
		if (position < 0 || position >= getCount()) {
			return 0;
		}
		// A letter missing from sections makes indexOf return -1, which is mapped to section 0.
		return Math.max(0, sections.indexOf(sectionOf(getItem(position))));
	}
}
