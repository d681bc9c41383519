package com.selmero.widget.emojicon;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.selmero.tshirtdiy.R;
import com.selmero.widget.emojicon.emoji.Emojicon;

/**
 * Emoji keyboard: the emoji grid and a backspace key. The hosting activity implements
 * EmojiconGridFragment.OnEmojiconClickedListener and OnEmojiconBackspaceClickedListener and
 * passes the keys on to its input with input() and backspace().
 */
public class EmojiconsFragment extends Fragment {

	public interface OnEmojiconBackspaceClickedListener {
		void onEmojiconBackspaceClicked(View v);
	}

	/** The keyboard shows the system's emoji whatever useSystemDefault says. */
	public static EmojiconsFragment newInstance(boolean useSystemDefault) {
		return new EmojiconsFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		FrameLayout gridContainer = new FrameLayout(getActivity());
		gridContainer.setId(R.id.emojis_grid);
		layout.addView(gridContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		Button backspace = new Button(getActivity());
		backspace.setId(R.id.emojis_backspace);
		backspace.setText(R.string.emojicon_backspace);
		backspace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() instanceof OnEmojiconBackspaceClickedListener) {
					((OnEmojiconBackspaceClickedListener) getActivity()).onEmojiconBackspaceClicked(v);
				}
			}
		});
		layout.addView(backspace, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		return layout;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (savedInstanceState == null) {
			getChildFragmentManager().beginTransaction().replace(R.id.emojis_grid, EmojiconGridFragment.newInstance()).commit();
		}
	}

	/**
	 * Puts the emoji at the cursor, in place of the selected text if there is any.
	 */
	public static void input(EditText editText, Emojicon emojicon) {
		if (editText == null || emojicon == null) {
			return;
		}
		int start = editText.getSelectionStart();
		int end = editText.getSelectionEnd();
		if (start < 0) {
			editText.append(emojicon.getEmoji());
		} else {
			editText.getText().replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji(), 0, emojicon.getEmoji().length());
		}
	}

	/**
	 * Deletes the selected text, or else the character (a whole emoji) before the cursor.
	 */
	public static void backspace(EditText editText) {
		Editable text = editText.getText();
		int start = editText.getSelectionStart();
		int end = editText.getSelectionEnd();
		if (start < 0) {
			start = end = text.length();
		}
		if (start != end) {
			text.delete(Math.min(start, end), Math.max(start, end));
		} else if (start > 0) {
			text.delete(Character.offsetByCodePoints(text, start, -1), start);
		}
	}
}
