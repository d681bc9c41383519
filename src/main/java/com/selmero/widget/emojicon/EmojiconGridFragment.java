/*
 * Builds an eight-column grid of every emoji in Emojicon.DATA, each shown in a large, centred
 * TextView. A tapped emoji goes to the host activity if that activity implements
 * OnEmojiconClickedListener; otherwise the tap does nothing.
 */
package com.selmero.widget.emojicon;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.selmero.widget.emojicon.emoji.Emojicon;

/**
 * Grid of emoji; a tapped one goes to the activity, which implements OnEmojiconClickedListener.
 */
public class EmojiconGridFragment extends Fragment {

	public interface OnEmojiconClickedListener {
		void onEmojiconClicked(Emojicon emojicon);
	}

	private static final int COLUMNS = 8;

	public static EmojiconGridFragment newInstance() {
		return new EmojiconGridFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		GridView gridView = new GridView(getActivity());
		gridView.setNumColumns(COLUMNS);
		// Resource id 0 is never inflated, because getView below builds or reuses a plain TextView
		// itself.
		gridView.setAdapter(new ArrayAdapter<Emojicon>(getActivity(), 0, Emojicon.DATA) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A reused cell is always a TextView, because this adapter creates no other kind
				// of view.
				TextView textView = convertView != null ? (TextView) convertView : new TextView(getContext());
				textView.setGravity(Gravity.CENTER);
				textView.setTextSize(24);
				textView.setText(getItem(position).getEmoji());
				return textView;
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The activity is checked on every tap, so a host that lacks the listener gets no
				// callback and no cast error.
				if (getActivity() instanceof OnEmojiconClickedListener) {
					((OnEmojiconClickedListener) getActivity()).onEmojiconClicked((Emojicon) parent.getItemAtPosition(position));
				}
			}
		});
		return gridView;
	}
}
