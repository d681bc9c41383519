/*
 * Loads the saved designs once in onCreate through DBHelper and closes the helper right after. The
 * list is therefore a snapshot that is not refreshed while the screen is open. The adapter and the
 * click listener both index into that same datas list, so a list position maps directly to a
 * design.
 */
package com.selmero.tshirtdiy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selmero.utils.DBHelper;

import java.util.List;

/**
 * 我的衣柜: the designs saved in diy.db's mydiy table. A tap returns the picked design's id.
 */
public class MyShirtActivity extends Activity implements View.OnClickListener {
	List<MyShirtbean> datas;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myshirt);
		((TextView) findViewById(R.id.tv_title)).setText("我的衣柜");
		DBHelper helper = new DBHelper(this);
		datas = helper.getMyShirtList();
		helper.close();
		// The empty hint shows only when there are no rows. This line requires getMyShirtList to
		// return a list, not null.
		findViewById(R.id.tv_empty).setVisibility(datas.isEmpty() ? View.VISIBLE : View.GONE);
		ListView lv = (ListView) findViewById(R.id.listView);
		lv.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return datas.size();
			}

			@Override
			public Object getItem(int position) {
				return datas.get(position);
			}

			@Override
			public long getItemId(int position) {
				// The row id is the design's database id, the same value the click returns.
				return datas.get(position).id;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled row keeps its inflated view, and every field is set again below so no
				// old content remains.
				if (convertView == null)
					convertView = getLayoutInflater().inflate(R.layout.myshirt_item, parent, false);
				MyShirtbean bean = datas.get(position);
				((TextView) convertView.findViewById(R.id.tv1)).setText(bean.name);
				((TextView) convertView.findViewById(R.id.tv2)).setText(bean.remark);
				ImageView img = (ImageView) convertView.findViewById(R.id.img1);
				// img_effect is a file path that is decoded on the main thread each time the row
				// is bound. Without a path, the default drawable is shown.
				if (bean.img_effect != null)
					img.setImageBitmap(BitmapFactory.decodeFile(bean.img_effect));
				else
					img.setImageResource(R.drawable.img_default);
				return convertView;
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setResult(RESULT_OK, new Intent().putExtra("id", datas.get(position).id));
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Back finishes without calling setResult, so the caller receives RESULT_CANCELED and no
		// id.
		if (v.getId() == R.id.btn_left) {
			finish();
		}
	}
}
