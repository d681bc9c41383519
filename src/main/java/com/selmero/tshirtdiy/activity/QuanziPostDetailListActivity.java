/*
 * Shows one circle post with its paged reply list and lets the user post a reply, optionally with
 * one picture and emoji. onCreate reads the PostDO from the launching intent, fills the header
 * view from it, and starts loading replies through addItemToContainer, which calls renderItemsView
 * to either replace or append adapter rows. The adapter talks back through the Handler: it either
 * sets the floor being replied to (refPostId) or opens a user profile. Picture picking runs
 * through onActivityResult and doPhoto, which set picPath, and AddCommentTask later reads picPath
 * to decide between a multipart upload and a plain post.
 */
package com.selmero.tshirtdiy.activity;

import android.app.Activity;
import com.selmero.data.MData;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.selmero.adapter.QuanzPostDetailListAdapter;
import com.selmero.app.EhuaApplication;
import com.selmero.data.DesVolleyResponseListener;
import com.selmero.model.ItemDataObject;
import com.selmero.model.PostDO;
import com.selmero.model.PostReplyDO;
import com.selmero.okhttp.OkHttpClientUtil;
import com.selmero.session.SessionUtil;
import com.selmero.task.TaskWithLoading;
import com.selmero.tshirtdiy.R;
import com.selmero.utils.ActivityUtil;
import com.selmero.utils.ImgUtils;
import com.selmero.utils.JsonObjectConvertUtil;
import com.selmero.utils.StringUtils;
import com.selmero.utils.VolleySingleton;
import com.selmero.view.ExpandTextView;
import com.selmero.view.MasterPostDetailView;
import com.selmero.view.MultiImageView;
import com.selmero.view.PostDetailReplyListView;
import com.selmero.view.RoundImageView;
import com.selmero.widget.emojicon.EmojiconEditText;
import com.selmero.widget.emojicon.EmojiconGridFragment;
import com.selmero.widget.emojicon.EmojiconsFragment;
import com.selmero.widget.emojicon.emoji.Emojicon;
import com.selmero.widget.pinterest.MultiColumnPullToRefreshListView;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 圈子的帖子详细
 */
public class QuanziPostDetailListActivity extends FragmentActivity implements
		View.OnClickListener, MultiColumnPullToRefreshListView.IPinterestListViewListener,
		EmojiconGridFragment.OnEmojiconClickedListener,
		EmojiconsFragment.OnEmojiconBackspaceClickedListener {

	private static final String TAG = QuanziPostDetailListActivity.class
			.getSimpleName();

	private TextView textBackView;
	private TextView titleTextView;
	private PostDetailReplyListView postDetailListView;
	private QuanzPostDetailListAdapter quanzPostDetailListAdapter;
	private EmojiconEditText replyContentView;
	private ImageView addCommentBtnView;
	private ImageView addEmojiBtnView;
	private ImageView addPicBtnView;
	private ImageView unselectImageBtnView;
	private FrameLayout selectImageLayout;

	/**
	 * Id of the shown post; sent as contentId both when listing replies and when saving a comment.
	 */
	private Long postId;

	/**
	 * Holds the latest batch of rows, either one fetched page or the single reply just posted;
	 * renderItemsView and AddCommentTask hand this field, not a parameter, to the adapter.
	 */
	LinkedList<ItemDataObject> itemDataObjects;

	private QuanziPostDetailListActivity thisActivity;

	private Context context;

	private PostDO postDO;

	/**
	 * Id of the reply being answered, set by Handler message 1; stays null until the user picks a
	 * floor, in which case doAddComment sends an empty refrenceid.
	 */
	private Long refPostId;

	private Handler handler;

	/**
	 * The intent that launched this screen; doPhoto stores the chosen picture path on it under
	 * KEY_PHOTO_PATH.
	 */
	private Intent lastIntent;
	public static final String KEY_PHOTO_PATH = "photo_path";

	public static final int SELECT_PIC_BY_TACK_PHOTO = 1;
	public static final int SELECT_PIC_BY_PICK_PHOTO = 2;

	private int dw;

	private Uri photoUri;

	/**
	 * Local file path of the picture attached to the next comment; null or empty means the comment
	 * is sent as text only.
	 */
	private String picPath;

	/**
	 * Downsampled preview of a gallery picture, kept so onDestroy can recycle it.
	 */
	private Bitmap selBitmap;

	private MultiImageView multiImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		thisActivity = this;
		context = getApplicationContext();
		// Registers this screen in the application-wide activity list.
		EhuaApplication.getInstance().getActivityList().add(this);
		Display display = getWindowManager().getDefaultDisplay();
		dw = display.getWidth();
		// Receives messages from the list adapter, which gets this handler in
		// initChannelPostListView; what 1 carries a reply to answer, what 2 a user id to open.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Remembers which reply the next comment refers to and tells the user which floor
				// they are answering.
				case 1:
					PostReplyDO refPostReplyDo = (PostReplyDO) msg.getData()
							.getSerializable("refPostReplyDo");
					if (refPostReplyDo != null) {
						refPostId = refPostReplyDo.getId();
						ActivityUtil.show(thisActivity, "回复"
								+ refPostReplyDo.getUserName() + ","
								+ refPostReplyDo.getFloorCount() + "楼的帖子");
					}
					break;
				// Opens ShowUserInfoActivity for the tapped user, passing the id under
				// "showPostUser".
				case 2:
					Long selUserId = msg.getData().getLong("selUserId");
					if (selUserId != null) {
						Bundle bundle = new Bundle();
						bundle.putLong("showPostUser", selUserId);
						Intent intent = new Intent(thisActivity,
								ShowUserInfoActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
					}
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};

		setContentView(R.layout.quanzi_channel_post_detail);
		// 初始化数据
		postDO = (PostDO) getIntent()
				.getSerializableExtra("postDo");
		if (null != postDO) {
			postId = postDO.getId();
			initView(); // 初始化界面
			initMasterDetailView();
			initChannelPostListView();
		}

	}

	// 初始化界面控件
	private void initView() {
		// title
		textBackView = (TextView) findViewById(R.id.text_back);
		textBackView.setOnClickListener(this);
		titleTextView = (TextView) findViewById(R.id.dropdown_text);

		// 主体
		postDetailListView = (PostDetailReplyListView) findViewById(R.id.floor_list);

		// emoj输入框
		emojiconPanel = (LinearLayout) findViewById(R.id.emojicons);
		emojiconPanelLayout = (RelativeLayout) findViewById(R.id.add_button_content);

		replyContentView = (EmojiconEditText) findViewById(R.id.comment_input);
		replyContentView.setOnClickListener(this);
		// Focusing the input hides the emoji panel and asks for the soft keyboard when the input
		// method is not active, so the two never cover the screen at once.
		replyContentView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					emojiconPanelLayout.setVisibility(View.GONE);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					boolean isOpen = imm.isActive();
					if (isOpen) {
					} else {
						imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
					}
				}
			}
		});
		addCommentBtnView = (ImageView) findViewById(R.id.comment_commit);
		addCommentBtnView.setOnClickListener(this);

		addEmojiBtnView = (ImageView) findViewById(R.id.add_emoji);
		addEmojiBtnView.setOnClickListener(this);

		addPicBtnView = (ImageView) findViewById(R.id.add_pic);
		addPicBtnView.setOnClickListener(this);
		unselectImageBtnView = (ImageView) findViewById(R.id.unselect_image);
		unselectImageBtnView.setOnClickListener(this);
		selectImageLayout = (FrameLayout) findViewById(R.id.selected_image_layout);
		lastIntent = getIntent();
	}

	private void initMasterDetailView() {
		MasterPostDetailView masterPostDetailView = (MasterPostDetailView) postDetailListView
				.getMasterPostDetailView();
		RoundImageView roundImageView = (RoundImageView) masterPostDetailView
				.findViewById(R.id.user_photo_big);
		// 头像
		String userPhoto = postDO.getUserPhoto();
		if (StringUtils.isNotEmpty(userPhoto)
				&& userPhoto.startsWith("http://")) {
			ImageLoader imageLoader = VolleySingleton.getInstance()
					.getImageLoader();
			// 设置监听
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(
					roundImageView, R.drawable.item_image_empty,
					R.drawable.item_image_fail);
			// Volley fetches the avatar scaled to at most 200x200, showing item_image_empty while
			// loading and item_image_fail on error.
			imageLoader.get(postDO.getUserPhoto(), listener, 200, 200);
		}
		roundImageView.setOnClickListener(this);
		// 用户名
		TextView userNameView = (TextView) masterPostDetailView
				.findViewById(R.id.channel_post_list_item_username);
		userNameView.setText(postDO.getUserName()); // 设置用户名
		// 回复数
		TextView replyCountView = (TextView) masterPostDetailView
				.findViewById(R.id.channel_post_list_item_replay_count);
		replyCountView.setText(String.valueOf(postDO.getCount()));

		// 帖子内容
		ExpandTextView postContentView = (ExpandTextView) masterPostDetailView
				.findViewById(R.id.channel_post_master_detail_content);
		postContentView.setText(postDO.getPostContent()); // 设置内容

		// 帖子图片
		if (postDO.getPic() != null && postDO.getPic().size() > 0) {
			multiImageView = (MultiImageView) masterPostDetailView
					.findViewById(R.id.channel_post_master_detail_img);
			multiImageView.setVisibility(View.VISIBLE);
			multiImageView.setList(postDO.getPic());
			multiImageView
					.setOnItemClickListener(new MultiImageView.OnItemClickListener() {

						@Override
						public void onItemClick(View view, int position) {// 点击每上传组图中的图片的时候是进入看大图
							ImagePagerActivity.ImageSize imageSize = new ImagePagerActivity.ImageSize(
									view.getMeasuredWidth(),
									view.getMeasuredHeight());
							ImagePagerActivity.startImagePagerActivity(
									thisActivity, postDO.getPic(), position,
									imageSize);

						}
					});
		}
	}

	private void initChannelPostListView() {
		// 设置能上下拉列表
		postDetailListView.setPullRefreshEnable(true);
		postDetailListView.setPullLoadEnable(true);
		postDetailListView.setXListViewListener(this);
		postDetailListView.setVerticalScrollBarEnabled(false);
		postDetailListView.setSelector(new ColorDrawable(0));
		// 设置数据
		quanzPostDetailListAdapter = new QuanzPostDetailListAdapter(
				thisActivity, 1);
		quanzPostDetailListAdapter.setHandler(handler);
		postDetailListView.setAdapter(quanzPostDetailListAdapter);
		// 添加到容器中
		addItemToContainer(currentPage, 2);
	}

	/**
	 * Page number of the last requested reply page; onLoadMore raises it before the request and a
	 * failed load lowers it again.
	 */
	int currentPage = 1;

	/**
	 * Posts page and contentId to comment/list; on code 200 the list under data.list is converted
	 * row by row and passed to renderItemsView, otherwise the pull state is reset.
	 */
	private void addItemToContainer(final int pageNo, final int actionType) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("page", "" + pageNo);
		map.put("contentId", String.valueOf(postId));

		OkHttpClientUtil.volleyPost(MData.url + "comment/list", map,
				new DesVolleyResponseListener() {

					@Override
					public void doResponse() {
						JSONObject jsonObject = getDesJsonMessage();
						try {
							if (jsonObject != null && jsonObject.has("code")
									&& jsonObject.getInt("code") == 200) {

								// A new list each response so rows already handed to the adapter
								// are not mutated.
								itemDataObjects = new LinkedList<ItemDataObject>();
								JSONArray jsonArray = jsonObject.getJSONObject(
										"data").getJSONArray("list");
								// An empty page still flows through renderItemsView, which stops
								// the refresh or load-more spinner.
								if (jsonArray != null && jsonArray.length() <= 0) {
									ActivityUtil.showToast(thisActivity,
											"没有更多数据了");
								}
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject json = jsonArray.getJSONObject(i);
									if (json != null) {
										// 转化成 ItemDataObject
										ItemDataObject itemDataObject = JsonObjectConvertUtil
												.parseJson2PostReplyDo(json,
														postDO);

										itemDataObjects.add(itemDataObject);
									}
								}
								renderItemsView(itemDataObjects, actionType);
								// Returning here skips the failure cleanup below, which only runs
								// for a non-200 code or a JSON parse error.
								return;
							} else {
								ActivityUtil.show(thisActivity, "请求回复内容失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// 请求失败: 停止刷新/加载, 加载更多失败的页下次重新请求
						if (actionType == 1) {
							postDetailListView.stopRefresh();
						} else {
							postDetailListView.stopLoadMore();
							currentPage = pageNo - 1;
						}
					}
				});
	}

	// actionType: 1 = 刷新(第一页替换列表), 2 = 加载更多
	public void renderItemsView(List<ItemDataObject> itemDataObjectList,
			int actionType) {
		// A refresh clears the adapter before adding page 1 and resets currentPage, so later
		// load-more requests continue from page 2.
		if (actionType == 1) {
			currentPage = 1;
			quanzPostDetailListAdapter.getItemDataObjects().clear();
			quanzPostDetailListAdapter.addData(itemDataObjects);
			quanzPostDetailListAdapter.notifyDataSetChanged();
			postDetailListView.stopRefresh();
		} else if (actionType == 2) {
			postDetailListView.stopLoadMore();
			quanzPostDetailListAdapter.addData(itemDataObjects);
			quanzPostDetailListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_pic:
			showUploadImage();
			break;
		case R.id.add_emoji:
			showEmoji();
			break;
		case R.id.unselect_image:
			unselectImage();
			break;
		// Tapping the input closes the emoji panel so the keyboard can take its place.
		case R.id.comment_input:
			if (emojiconPanel != null) {
				emojiconPanel.setVisibility(View.GONE);
			}
			break;
		case R.id.comment_commit:
			// Not logged in: opens the login screen and closes this one instead of posting.
			if (SessionUtil.getSession().isLogin()) {
				doAddComment(v);
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				finish();
			}

			break;
		case R.id.text_back:
			finish();
			break;

		}

	}

	private void unselectImage() {
		// Hiding the preview and clearing picPath makes the next comment go out without a picture.
		selectImageLayout.setVisibility(View.GONE);
		picPath = null;
	}

	private void doAddComment(View view) {
		String commenttxt = replyContentView.getText().toString();
		// Empty text shows a prompt and sends nothing, even when a picture is attached.
		if (StringUtils.isEmpty(commenttxt)) {
			ActivityUtil.showToast(this, "请输入评论内容");
		}else{
		Map<String, String> map = new HashMap<String, String>();
		map.put("contentId", "" + postDO.getId());
		map.put("commenttext", commenttxt);
		// An empty refrenceid marks a comment on the post itself rather than a reply to a floor.
		map.put("refrenceid", refPostId == null ? "" : "" + refPostId);
		new AddCommentTask(QuanziPostDetailListActivity.this, "正在提交",
				view).execute(map);
		}
	}

	/**
	 * Posts a comment to comment/save in the background behind a loading dialog and, on success,
	 * appends it to the list without reloading.
	 */
	class AddCommentTask extends
			TaskWithLoading<Object, JSONObject, Object> {

		private View view;

		protected AddCommentTask(Activity activity, String msg,
				View view) {
			super(activity, msg);
			this.view = view;
		}

		@Override
		protected Object doInBackground(Object... params) {
			Map<String, String> param = (Map<String, String>) params[0];
			JSONObject response = null;
			// 请求api
			if (StringUtils.isNotEmpty(picPath)) {
				try {
					String[] picPaths = { picPath };
					response = OkHttpClientUtil.doPost4Upload(
							MData.url + "comment/save", picPaths, param);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				try {
					response = OkHttpClientUtil.doPostJSON(
							MData.url + "comment/save", param);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return response;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Object o) {
			JSONObject jsonObject = (JSONObject) o;
			if (jsonObject == null) {
				ActivityUtil.show(thisActivity, "网络错误");
			} else if (jsonObject != null
					&& jsonObject.has("code")) {
				try {
					int code = jsonObject.getInt("code");

					if (code == 200) {
						// Clearing the picture first means a later comment does not resend it.
						unselectImage();
						ItemDataObject itemDataObject = new ItemDataObject();
						PostReplyDO postReplyDO = new PostReplyDO();
						// The new row is built locally from the returned commentId and the session
						// user, so it appears without another list request.
						postReplyDO.setId(jsonObject.getJSONObject("data")
								.getLong("commentId"));
						postReplyDO.setPostid(postDO
								.getId());
						postReplyDO.setUserid(Long.valueOf(SessionUtil.getSession()
								.getUser().getUserId()));
						postReplyDO.setUserPhoto(SessionUtil.getSession()
								.getUser().getAvatarUrl());
						postReplyDO.setUserName(SessionUtil.getSession()
								.getUser().getNick());
						// The text is read before the input is cleared further down; reversing the
						// order would post an empty row.
						postReplyDO.setReplyContent(replyContentView.getText()
								.toString());
						itemDataObject.setData(postReplyDO);
						itemDataObjects = new LinkedList<ItemDataObject>();
						itemDataObjects.add(itemDataObject);

						// 添加一条数据
						quanzPostDetailListAdapter.addData(itemDataObjects);
						quanzPostDetailListAdapter.notifyDataSetChanged();
						replyContentView.setText(""); // 把之前的输入框清空
						// 隐藏输入法
						InputMethodManager imm = (InputMethodManager) context
								.getSystemService(Activity.INPUT_METHOD_SERVICE);
						// Uses the commit button's window token, passed in from onClick, to close
						// the keyboard.
						imm.hideSoftInputFromWindow(
								view.getWindowToken(), 0);
						ActivityUtil.show(thisActivity, "评论成功");
					} else {
						ActivityUtil.show(thisActivity,
								jsonObject.getString("msg") + "," + code);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ActivityUtil.show(thisActivity, "网络错误");
				}
			} else {
				ActivityUtil.show(thisActivity, "网络错误");
			}
			super.onPostExecute(o);
		}
	}

	private LinearLayout emojiconPanel;
	RelativeLayout emojiconPanelLayout;

	/**
	 * 隐藏系统键盘并显示表情面板
	 */
	private void showEmoji() {
		// Hides the keyboard before showing the emoji panel so both are not on screen together.
		InputMethodManager inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(replyContentView
				.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		emojiconPanelLayout.setVisibility(View.VISIBLE);
		setEmojiconFragment(false);
	}

	private void setEmojiconFragment(boolean useSystemDefault) {
		// Replaces the fragment in R.id.emojicons each time the panel is opened, always with the
		// non-system emoji set.
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.emojicons,
						EmojiconsFragment.newInstance(useSystemDefault))
				.commit();
	}

	private void showUploadImage() {
		Intent intent = new Intent();
		/* 开启Pictures画面Type设定为image */
		intent.setType("image/*");
		/* 使用Intent.ACTION_GET_CONTENT这个Action */
		intent.setAction(Intent.ACTION_GET_CONTENT);
		/* 取得相片后返回本画面 */

		startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picks are ignored and leave the current selection unchanged.
		if (resultCode == RESULT_OK) {
			doPhoto(requestCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void doPhoto(int requestCode, Intent data) {
		if (requestCode == SELECT_PIC_BY_PICK_PHOTO) {
			if (data == null) {

				ActivityUtil.show(thisActivity, "选择图片文件出错");
				return;
			}
			photoUri = data.getData();
			// No content URI: falls back to a bitmap in the "data" extra, which is scaled, shown
			// and saved to a cache file so it can be uploaded like a picked file.
			if (photoUri == null) {
				Bundle extras = data.getExtras();
				if (extras == null) {
					ActivityUtil.show(thisActivity, "选择图片文件出错");
					return;
				}
				Bitmap image = (Bitmap) extras.getParcelable("data");
				if (image != null) {
					// Scales to fit about 500 pixels, e.g. 1200x800 gives scale 2, so picZoom
					// makes it 600x400.
					int scale = reckonThumbnail(image.getWidth(),
							image.getHeight(), 500, 500);
					Bitmap bitMap = picZoom(image, image.getWidth() / scale,
							image.getHeight() / scale);
					ImageView imageView = (ImageView) findViewById(R.id.selected_image);
					imageView.setImageBitmap(bitMap);
					imageView.setVisibility(View.VISIBLE);
					// Every such pick writes the same cache file, so only the latest thumbnail is
					// kept.
					File picFile = new File(getCacheDir(), "comment_pic.png");
					ImgUtils.saveBitmapToFile(bitMap, picFile);
					picPath = picFile.getPath();
					selectImageLayout.setVisibility(View.VISIBLE);
					// createBitmap may return the source itself, so the source is recycled only
					// when a new bitmap was made.
					if (bitMap != image && !image.isRecycled()) {
						image.recycle();
					}
					return;
				}
				ActivityUtil.show(thisActivity, "选择图片文件出错");
				return;
			}
		}

		// Resolves the content URI to a file path through the MediaStore DATA column.
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(photoUri, projection, null, null, null);
		if (cursor != null) {
			int columnIndex = cursor.getColumnIndexOrThrow(projection[0]);
			cursor.moveToFirst();

			picPath = cursor.getString(columnIndex);

			// managedQuery ties the cursor to the activity; it is closed here only below API 14.
			if (Build.VERSION.SDK_INT < 14) {
				cursor.close();
			}
		}

		// Only .png, .jpg and .jpeg paths are accepted, in either case for png/jpg and any case
		// for jpeg; anything else clears the selection.
		if (picPath != null
				&& (picPath.endsWith(".png") || picPath.endsWith(".PNG")
						|| picPath.endsWith(".jpg") || picPath
							.endsWith(".JPG") || picPath.toLowerCase().endsWith(".jpeg"))) {
			lastIntent.putExtra(KEY_PHOTO_PATH, picPath);
			selectImageLayout.setVisibility(View.VISIBLE);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first decode only fills outWidth and outHeight, without loading pixels.
			options.inJustDecodeBounds = true;
			selBitmap = BitmapFactory.decodeFile(picPath, options);
			// Sample size from the width over 200, e.g. 1080 gives 5 and 150 gives 0, which is
			// raised to 1.
			int scale = (int) (options.outWidth / (float) 200);
			if (scale <= 0) {
				scale = 1;
			}
			options.inSampleSize = scale;
			options.inJustDecodeBounds = false;
			selBitmap = BitmapFactory.decodeFile(picPath, options);
			ImageView imageView = (ImageView) findViewById(R.id.selected_image);
			imageView.setImageBitmap(selBitmap);
		} else {
			unselectImage();
			ActivityUtil.show(thisActivity, "请选择图片文件!");

		}
	}

	/**
	 * 计算缩略图大小
	 * 
	 * @param oldw
	 * @param oldh
	 * @param neww
	 * @param newh
	 * @return
	 */
	private int reckonThumbnail(int oldw, int oldh, int neww, int newh) {
		// Returns the integer shrink factor from whichever side exceeds its limit; the width is
		// checked first and the result is never below 1.
		int be = 1;
		// Width over the limit, whatever the height: the factor comes from the width, e.g.
		// 1600x300 with 500x500 gives 3.
		if ((oldh > newh && oldw > neww) || (oldh <= newh && oldw > neww)) {
			be = (int) ((float) oldw / (float) neww);
			if (be <= 1) {
				be = 1;
			}
		} else if (oldh > newh && oldw <= neww) {
			be = (int) (oldh / (float) newh);
			if (be <= 1) {
				be = 1;
			}
		}
		return be;
	}

	/***
	 * 图片的缩放方法
	 * 
	 * @param bmp
	 *            :源图片资源
	 * @param newWidth
	 *            ：缩放后宽度
	 * @param newHeight
	 *            ：缩放后高度
	 * @return
	 */
	private Bitmap picZoom(Bitmap bmp, int newWidth, int newHeight) {
		int bmpWidth = bmp.getWidth();
		int bmpHeght = bmp.getHeight();
		Matrix matrix = new Matrix();
		// Separate x and y factors stretch the image to exactly newWidth by newHeight.
		float scaleWidght = ((float) newWidth) / bmpWidth;
		float scaleHeight = ((float) newHeight) / bmpHeght;
		matrix.postScale(scaleWidght, scaleHeight);
		Bitmap resizeBitmap = Bitmap.createBitmap(bmp, 0, 0, bmpWidth,
				bmpHeght, matrix, true);
		return resizeBitmap;
	}

	@Override
	public void onRefresh() {
		// Always reloads from page 1 with action 1, which replaces the list.
		addItemToContainer(1, 1);
	}

	@Override
	public void onLoadMore() {
		// Raises currentPage before requesting; addItemToContainer lowers it again if the request
		// fails.
		addItemToContainer(++currentPage, 2);
	}

	// emoj输入功能
	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		// Inserts the tapped emoji into the reply input.
		EmojiconsFragment.input(replyContentView, emojicon);
	}

	@Override
	public void onEmojiconBackspaceClicked(View v) {
		EmojiconsFragment.backspace(replyContentView);
	}

	/**
	 * 创建正在嘉载中视图
	 * 
	 * @param context
	 * @param msg
	 * @return
	 */
	protected Dialog createLoadingDialog(Context context, String msg) {
		return ActivityUtil.getLoadingDialog(context, msg);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the gallery preview bitmap when the screen goes away.
		if (selBitmap != null && !selBitmap.isRecycled()) {
			selBitmap.recycle();
		}
	}

}
