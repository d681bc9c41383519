/*
 * Composes a post for the circle given by the "channelId" extra. The chosen pictures live in the
 * static list Bimp.tempSelectBitmap. The grid shows them plus one "add picture" cell while fewer
 * than PublicWay.num are chosen. Tapping a picture removes it; tapping the add cell opens the
 * system picker, whose result is resolved to a file path and appended. Send posts the text and all
 * picture paths to content/save in WritePostTask. Only a 200 reply clears the list, sets RESULT_OK
 * and closes, so after a failed send or a back press the pictures stay in the list.
 */
package com.selmero.tshirtdiy.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmero.app.EhuaApplication;
import com.selmero.data.MData;
import com.selmero.okhttp.OkHttpClientUtil;
import com.selmero.task.TaskWithLoading;
import com.selmero.tshirtdiy.R;
import com.selmero.utils.ActivityUtil;
import com.selmero.utils.Bimp;
import com.selmero.utils.ImageItem;
import com.selmero.utils.PublicWay;
import com.selmero.utils.StringUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发帖：文字和最多9张图片（Bimp.tempSelectBitmap）发到圈子 channelId
 */
public class WritePostsActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Request code given to startActivityForResult and checked again in onActivityResult.
	 */
	public static final int SELECT_PIC_BY_PICK_PHOTO = 2;

	private WritePostsActivity thisActivity;
	private long channelId;
	private EditText contentView;
	private PictureAdapter pictureAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		thisActivity = this;
		EhuaApplication.getInstance().getActivityList().add(this);
		// A missing extra sends topic id 0.
		channelId = getIntent().getLongExtra("channelId", 0);
		setContentView(R.layout.write_posts_layout);
		findViewById(R.id.write_post_back).setOnClickListener(this);
		findViewById(R.id.write_post_send).setOnClickListener(this);
		contentView = (EditText) findViewById(R.id.write_post_content);
		GridView picturesView = (GridView) findViewById(R.id.write_post_pictures);
		pictureAdapter = new PictureAdapter();
		picturesView.setAdapter(pictureAdapter);
		picturesView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.write_post_back:
			finish();
			break;
		case R.id.write_post_send:
			String content = contentView.getText().toString();
			// Whitespace-only text is rejected, but the untrimmed text is what gets sent.
			if (StringUtils.isEmpty(content.trim())) {
				ActivityUtil.showToast(this, "请输入帖子内容");
				break;
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("topicid", String.valueOf(channelId));
			map.put("content", content);
			new WritePostTask(thisActivity, "正在发表").execute(map);
			break;
		}
	}

	/**
	 * 点“添加图片”选图，点已选的图片去掉它
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions below the list size are pictures; the next one is the add cell. With 3
		// pictures, position 3 opens the picker.
		if (position < Bimp.tempSelectBitmap.size()) {
			Bimp.tempSelectBitmap.remove(position);
			pictureAdapter.notifyDataSetChanged();
		} else {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or a different request code leaves the list unchanged.
		if (requestCode != SELECT_PIC_BY_PICK_PHOTO || resultCode != RESULT_OK) {
			return;
		}
		String picPath = null;
		Uri uri = data == null ? null : data.getData();
		// A file: URI already carries the path. Any other URI, such as content:, is looked up in
		// the media store's DATA column.
		if (uri != null && "file".equals(uri.getScheme())) {
			picPath = uri.getPath();
		} else if (uri != null) {
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(uri, projection, null, null,
					null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					picPath = cursor.getString(0);
				}
				// The cursor is closed whether or not a row was found.
				cursor.close();
			}
		}
		// A URI that resolves to no path shows an error toast and adds nothing.
		if (StringUtils.isEmpty(picPath)) {
			ActivityUtil.show(thisActivity, "选择图片文件出错");
			return;
		}
		ImageItem imageItem = new ImageItem();
		imageItem.imagePath = picPath;
		Bimp.tempSelectBitmap.add(imageItem);
		pictureAdapter.notifyDataSetChanged();
	}

	/**
	 * 已选图片 + 不满9张时一格“添加图片”
	 */
	class PictureAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			int size = Bimp.tempSelectBitmap.size();
			// With a limit of 9, 4 pictures give 5 cells, and 9 pictures give 9 cells with no add
			// cell.
			return size < PublicWay.num ? size + 1 : size;
		}

		@Override
		public Object getItem(int position) {
			// The add cell has no data item, so it maps to null.
			return position < Bimp.tempSelectBitmap.size() ? Bimp.tempSelectBitmap
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Cell height is a quarter of the grid width, or 160 px before the grid has been laid
			// out: a 720 px wide grid gives 180 px cells.
			int size = parent.getWidth() > 0 ? parent.getWidth() / 4 : 160;
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, size);
			if (position >= Bimp.tempSelectBitmap.size()) {
				TextView addView = new TextView(thisActivity);
				addView.setLayoutParams(params);
				addView.setGravity(Gravity.CENTER);
				addView.setBackgroundColor(0xFFE0E0E0);
				addView.setText("添加图片");
				return addView;
			}
			ImageView imageView = new ImageView(thisActivity);
			imageView.setLayoutParams(params);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// inSampleSize 4 decodes at a quarter of each dimension, one sixteenth of the pixels.
			options.inSampleSize = 4;
			// decodeFile returns null for an unreadable path, which leaves the cell blank.
			imageView.setImageBitmap(BitmapFactory.decodeFile(
					Bimp.tempSelectBitmap.get(position).imagePath, options));
			return imageView;
		}
	}

	class WritePostTask extends TaskWithLoading<Object, JSONObject, Object> {

		protected WritePostTask(Activity activity, String msg) {
			super(activity, msg);
		}

		@Override
		protected Object doInBackground(Object... params) {
			Map<String, String> param = (Map<String, String>) params[0];
			// The paths are read from the shared list on the background thread at send time.
			String[] picPaths = new String[Bimp.tempSelectBitmap.size()];
			for (int i = 0; i < picPaths.length; i++) {
				picPaths[i] = Bimp.tempSelectBitmap.get(i).imagePath;
			}
			JSONObject response = null;
			try {
				response = OkHttpClientUtil.doPost4Upload(MData.url
						+ "content/save", picPaths, param);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(Object o) {
			super.onPostExecute(o);
			JSONObject jsonObject = (JSONObject) o;
			if (jsonObject == null || !jsonObject.has("code")) {
				ActivityUtil.show(thisActivity, "网络错误");
				return;
			}
			// optInt gives 0 when code is not a number, which falls into the failure branch.
			int code = jsonObject.optInt("code");
			if (code == 200) {
				// Clearing the shared list on success keeps the sent pictures out of the next
				// post.
				Bimp.tempSelectBitmap.clear();
				ActivityUtil.show(thisActivity, "发表成功");
				// RESULT_OK tells a caller that used startActivityForResult that the post was
				// published.
				setResult(RESULT_OK);
				finish();
			} else {
				// The server's message is shown with the code appended, for example "msg,500".
				ActivityUtil.show(thisActivity, jsonObject.optString("msg") + ","
						+ code);
			}
		}
	}
}
