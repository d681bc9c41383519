/*
 * Search input screen that registers itself in the application's activity list. When the search
 * button is tapped, it reads the text field and opens SearchResultSortActivity with that text
 * under both "title" and "keyword".
 */
package com.selmero.tshirtdiy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;

import com.selmero.app.EhuaApplication;
import com.selmero.tshirtdiy.R;

/**
 * 搜索关键字
 */
public class SearchResultKeyWordActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		thisActivity = this;
		EhuaApplication.getInstance().getActivityList().add(this);
		setContentView(R.layout.search_input);
		addListener();
	}

	public void addListener() {
		ImageButton searchBtn = (ImageButton) findViewById(R.id.search_button);
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AutoCompleteTextView textView = (AutoCompleteTextView) 
							findViewById(R.id.search_key_words);
				// The text is not checked, so an empty string is passed on as the keyword.
				String keyWords = textView.getText().toString();
				Bundle bundle = new Bundle();  
				bundle.putString("title", keyWords);
				bundle.putString("keyword", keyWords);
				Intent intent = new Intent(thisActivity,SearchResultSortActivity.class);  
				intent.putExtras(bundle); 
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Assigned in onCreate so the anonymous click listener can use it as the Intent's context.
	 */
	private Activity thisActivity;
}
