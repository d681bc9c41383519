/*
 * Lets the user design a shirt by stacking image layers on a style's background inside a
 * SingleTouchView, then hands the result to a publish or buy screen. On creation it requests the
 * style list, takes the first style, fetches its colour items, loads the first item's background
 * and builds one colour swatch per item. Layers come back from other screens through
 * onActivityResult, with photos chained through crop and MaskActivity, and the bitmap itself
 * passed in the static tmpBitmap0, which is taken and cleared before the layer is added. Save and
 * buy draw all layers into a DESIGN_RECT-sized bitmap plus a drawing-cache preview and pass them
 * on through static holders. isBusy blocks style and colour changes while a background loads, and
 * currentStyleBean and selectItem must both be set before save or buy do anything.
 */
package com.selmero.tshirtdiy;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selmero.app.EhuaApplication;
import com.selmero.bean.PageBean;
import com.selmero.bean.StyleBean;
import com.selmero.bean.StyleBean.Item;
import com.selmero.data.MData;
import com.selmero.session.SessionUtil;
import com.selmero.touchview.MImage;
import com.selmero.touchview.SingleTouchView;
import com.selmero.tshirtdiy.activity.SettingActivity;
import com.selmero.utils.ActivityUtil;
import com.selmero.utils.DIYBitmapUtil;
import com.selmero.utils.DialogEventCallBack;
import com.selmero.utils.FileUtils;
import com.selmero.utils.ImgUtils;
import com.selmero.widget.CircleImageView;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as the click handler for the screen's buttons and as the SingleTouchView.IModify listener,
 * through which the view reports layer deletion so mateDateMap can be pruned in onDelete.
 */
public class DIYActivity extends Activity implements View.OnClickListener,
		SingleTouchView.IModify {

	/*
	 * Requests
	 */
	public final static int REQUEST_TACKPHOTO = 1;
	public final static int REQUEST_PICKPHOTO = 2;
	/**
	 * REQUEST_CUT and REQUEST_MASK are never started from a button: onActivityResult launches them
	 * as follow-up steps after a photo, album or material result.
	 */
	public final static int REQUEST_CUT = 3;
	public final static int REQUEST_MASK = 4;
	public final static int REQUEST_TEXT = 5;
	public final static int REQUEST_TUYA = 6;
	public final static int REQUEST_MYSHIRT = 7;
	public final static int REQUEST_SUCAI = 8;
	public final static int REQUEST_STYLE = 9;
	public final static int REQUEST_META = 10;
	public final static int REQUEST_BUY = 11;
	

	/*
	 * views
	 */
	SingleTouchView mView;
	LinearLayout layoutMenus;
	/**
	 * Holds one CircleImageView swatch per colour item of the current style; setColorLayouts
	 * clears and refills it.
	 */
	LinearLayout layoutColors;
	
	View popupView;
	/**
	 * Built anew by each showpopupWindow call and dismissed by its listener after any item tap.
	 */
	PopupWindow popupWindow;
	
	ProgressDialog pro;
	
	CheckBox cb_zoom;
	/**
	 * The swatch drawn with the yellow "selected" border; setColorLayouts points it at the first
	 * swatch and the swatch listener moves it on each tap.
	 */
	CircleImageView selectColorView;

	/*
	 * object
	 */
	public final static String TAG = "DIY";
	/**
	 * Static hand-off slot for a result bitmap: onActivityResult takes it and sets the field to
	 * null before adding the layer, so one bitmap is never added twice, and onDestroy recycles any
	 * bitmap still left in it.
	 */
	public static Bitmap tmpBitmap0 = null;
	DIYActivity thisActivity;
	/**
	 * One shared file: the camera writes here, the crop screen writes its output here (even when
	 * cropping this same file), and its path is what MaskActivity receives.
	 */
	File tempFile = new File(FileUtils.rootPath(), "tmp.jpg");
	MyShirtbean mShirtBean = null;
	/**
	 * Materials keyed by mate_id: filled in the REQUEST_MASK branch, pruned by onDelete once no
	 * layer uses a name, and passed whole to DiyPublishActivity as a Serializable.
	 */
	Map<String, MateDate> mateDateMap = new HashMap<String, MateDate>();
	ImageLoader imgLoader;
	RequestQueue mRequestQueue;
	// 当前选中的附加模版
	private MateDate mateDate;
	boolean check = false;

	/*
	 * variable
	 */
	float zoom = 1.0f;
	/**
	 * True from onLoadingStarted until a finishing callback of the background load;
	 * loadBgWithItem, the swatch listener and the REQUEST_STYLE branch all refuse to act while it
	 * is set.
	 */
	boolean isBusy = false;
	/**
	 * Read from the session in onCreate and set again by requestUserInfo; showpopupWindow reads it
	 * each time it builds the popup.
	 */
	boolean isAdmin = false;
	StyleBean currentStyleBean;
	/**
	 * Set by loadBgWithItem before its image load starts; save and buy both return early while it
	 * or currentStyleBean is null.
	 */
	Item selectItem;
	AlertDialog colorPicker = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager mgr = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
		// Memory class values are only logged, not used for any decision.
		int size1=mgr.getMemoryClass();
		int size2=mgr.getLargeMemoryClass();
		Log.e("memory", String.format("size1:%d,size2:%d", size1,size2));
		EhuaApplication.getInstance().getActivityList().add(this);
		setContentView(R.layout.activity_diy);
		mView = (SingleTouchView) findViewById(R.id.mview);
		mView.setOnModifyListener(this);
		thisActivity = this;
		imgLoader = ImageLoader.getInstance();
		// Initialises the shared ImageLoader with a default configuration before setColorLayouts
		// or loadBgWithItem use it.
		imgLoader.init(ImageLoaderConfiguration.createDefault(this));
		layoutColors = (LinearLayout) findViewById(R.id.layout_colors);
		mRequestQueue = Volley.newRequestQueue(this);
		mRequestQueue.start();
		// Starts the chain requestStyles → requestStyleDetail → loadBgWithItem and
		// setColorLayouts, which fills the screen with its first style and colour.
		requestStyles();
		if (SessionUtil.getSession().isLogin()) {
			isAdmin = SessionUtil.getSession().getUser().getIsAdmin();
		}
		cb_zoom = (CheckBox) findViewById(R.id.cb_zoom);
		cb_zoom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Does nothing until a style exists; otherwise flips zoom, e.g. 1.0 becomes 1.4
				// and the next tap turns it back to 1.0, then applies it to the view.
				if (currentStyleBean == null)
					return;
				if (zoom == 1.0f) {
					zoom = 1.4f;
				} else {
					zoom = 1.0f;
				}
				mView.zoom(zoom);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		//定义xml
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// ret stays true for the early returns; every branch that does not return falls through to
		// the superclass, and its result is returned.
		boolean ret=true;
		//处理item 的id
		int id = item.getItemId();
		if (id == R.id.action_save) {
			//保存图片
			new AsyncTask<Void,Integer, String>(){
				ProgressDialog mPro;
				
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					mView.zoom(1.0f);
					mPro=new ProgressDialog(DIYActivity.this);
					mPro.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					mPro.setMessage("请稍等...");
					mPro.setCancelable(false);
					mPro.show();
				}

				@Override
				protected String doInBackground(Void... params) {
					return "success";
				}

				@Override
				protected void onPostExecute(String result) {
					mPro.dismiss();
				}
			}.execute();

		}else if(id==R.id.acction_buy){
			//立即购买
			if (currentStyleBean == null)
				return ret;
			// The buy extras read fields of both currentStyleBean and selectItem, so both must be
			// present before the task starts.
			if (selectItem==null) {
				return ret;
			}
			new AsyncTask<Void, Integer, String>() {
				ProgressDialog mPro;
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					// The view is zoomed back to 1.0 before buy() captures the drawing cache, so
					// the captured preview is at normal scale. The cache is built here, on the UI
					// thread, and disabled again after the capture.
					mView.zoom(1.0f);
					mView.setDrawingCacheEnabled(true);
					mView.buildDrawingCache();
					mPro = new ProgressDialog(DIYActivity.this);
					mPro.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					mPro.setMessage("请稍等...");
					mPro.setCancelable(false);
					mPro.show();
				}
				
				@Override
				protected String doInBackground(Void... params) {
					return null;
				}
				
				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					// buy() reads the view and its layers: on the UI thread, where they are drawn
					// and touched.
					buy();
					mPro.dismiss();
					mView.setDrawingCacheEnabled(false);
					Intent intent = new Intent(DIYActivity.this, BuyActivity.class);
					// BuyActivity receives the style price, the colour item's title, the style id
					// and the colour id; the images themselves were set on its static fields by
					// buy() just before.
					intent.putExtra("price", currentStyleBean.prin_price2);
					intent.putExtra("name", selectItem.prin_title);
					intent.putExtra("styleid", currentStyleBean.prin_id);
					intent.putExtra("colorid", selectItem.prpi_colorid);
					startActivity(intent);
				}
			}.execute();
			
		}else if (id == R.id.action_edit) {
			//编辑器
			
		}else if (id == R.id.action_zoom) {
			//缩放
			if (currentStyleBean == null)
				return ret;
			if (zoom == 1.0f) {
				zoom = 1.4f;
			} else {
				zoom = 1.0f;
			}
			mView.zoom(zoom);
			// The icon shows the next action: at 1.0 the zoom-out icon, at 1.4 the zoom-in icon.
			if(zoom == 1.0f){
				item.setIcon(R.drawable.icon_zoom_out);
			}else{
				item.setIcon(R.drawable.icon_zoom_in);
			}
			
		}else if (id == R.id.action_myshirt) {
			//我的衣柜
			if (!mView.isModify()) {
				Intent intent = new Intent(getApplicationContext(),
						MyShirtActivity.class);
				startActivityForResult(intent, REQUEST_MYSHIRT);
			}

		}else if (id == R.id.action_reset) {
			//清空所有数据
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			// Confirming calls mView.reset; the cancel button has no listener, so it only closes
			// the dialog.
			builder.setTitle("提示");
			builder.setMessage("将清空当前数据是否确定?");
			builder.setNegativeButton("取消", null);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mView.reset();
				}
			});
			builder.create().show();
		}
		ret=super.onOptionsItemSelected(item);
		return ret;
	}
	
	private void showdialog() {
		// Same reset confirmation as the reset menu item, reached from the popup's tv_reset1
		// entry.
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("将清空当前数据是否确定?");
		builder.setNegativeButton("取消", null);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mView.reset();
			}
		});
		builder.create().show();
	}
	private void showpopupWindow() {
		// A new view and popup are built on every call; the popup is half the screen width, and
		// its empty background drawable with outside-touchable lets a touch outside close it.
		popupView=getLayoutInflater().inflate(R.layout.more_popupwindow, null);
		OnClickListener listener=new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.tv_reset1:
					showdialog();
					break;
				case R.id.tv_bgcolor:
					showBgColorSelector();
					break;
				case R.id.tv_help:
					Intent intent = new Intent(DIYActivity.this, SizedesActivity.class);
					intent.putExtra("title", "帮助说明");
					intent.putExtra("imgid", R.drawable.img_help);
					startActivity(intent);
					break;
				case R.id.tv_moni:
					Intent intent1 = new Intent(DIYActivity.this,MoniActivity.class);
					startActivity(intent1);
					break;
				case R.id.tv_setting:
					Intent intent2 = new Intent(DIYActivity.this,SettingActivity.class);
					startActivity(intent2);
					break;
				}
				// Runs after every tap, including ids not handled by the switch, so the popup
				// always closes.
				popupWindow.dismiss();
			}
		};
		
		//找到View中的组件并设置监听事件
		popupView.findViewById(R.id.tv_reset1).setOnClickListener(listener);
		popupView.findViewById(R.id.tv_setting).setOnClickListener(listener);
		popupView.findViewById(R.id.tv_bgcolor).setOnClickListener(listener);
		popupView.findViewById(R.id.tv_help).setOnClickListener(listener);
		popupView.findViewById(R.id.tv_moni).setOnClickListener(listener);
		
		// The simulation entry is shown only to admins.
		popupView.findViewById(R.id.tv_moni).setVisibility(isAdmin?View.VISIBLE:View.GONE);
		
		int w=getWindowManager().getDefaultDisplay().getWidth();
		popupWindow = new PopupWindow(popupView, w/2, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		popupWindow.update();
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupView.setFocusableInTouchMode(true);
		// The popup takes focus, so this key listener is what lets the menu key close it.
		popupView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean ret=false;
				if (keyCode == KeyEvent.KEYCODE_MENU&&popupWindow.isShowing()) {
					popupWindow.dismiss();
					ret=true;
				}
				return ret;
			}
		});
		popupWindow.showAsDropDown(findViewById(R.id.iv_more), 0, 0);
		
	}

	@Override
	public void onClick(View v) {
		// Save and "more" form one if-chain and the button ids form a second chain below; each tap
		// is tested by both, but a given id matches in only one.
		int id=v.getId();
		if (id==R.id.btn_save) {//保存
			// Without a login the user is sent to LoginActivity and the save stops.
			if (!SessionUtil.getSession().isLogin()) {
				Intent intent = new Intent(this, com.selmero.tshirtdiy.activity.LoginActivity.class);
				startActivityForResult(intent, com.selmero.tshirtdiy.activity.LoginActivity.LOGIN_FROM_DIY);
				return;
			}
			
			ActivityUtil.showDialog(this, "确定保存吗?", new DialogEventCallBack() {
				
				@Override
				protected void doConfirm() {
					if (currentStyleBean == null)
						return;
					if (selectItem==null) {
						return;
					}
					
					// At least one image layer is required before saving.
					if (mView.getMImagesCount() <= 0) {
						ActivityUtil.showToast(thisActivity, "请至少选择一个素材");
						return;
					}
					
					// Scale 1.0 and no selected layer are set before the capture that saveItem
					// takes from the drawing cache.
					mView.zoom(1.0f);
					mView.setSelectedImgNull();
					
					new AsyncTask<Object, Object, Object>() {
						final ProgressDialog mPro = new ProgressDialog(DIYActivity.this);
						@Override
						protected void onPreExecute() {
							super.onPreExecute();
							// The drawing cache is enabled here; saveItem reads getDrawingCache and
							// the layers in onPostExecute, on the UI thread where the view is drawn
							// and touched. It is disabled again only after the save has finished.
							mView.setDrawingCacheEnabled(true);
							mPro.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							mPro.setMessage("处理中...");
							mPro.setCancelable(true);
							mPro.show();
						}
						
						@Override
						protected Object doInBackground(Object... params) {
							return null;
						}
						
						@Override
						protected void onPostExecute(Object result) {
							super.onPostExecute(result);
							saveItem();
							mPro.dismiss();
							mView.setDrawingCacheEnabled(false);
							Intent intent = new Intent(DIYActivity.this, DiyPublishActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("price", String.valueOf(currentStyleBean.prin_price2));
							bundle.putString("name", selectItem.prin_title);
							bundle.putString("styleid", currentStyleBean.prin_id);
							bundle.putString("colorid", selectItem.prpi_colorid);
							// Carries every material still in use, keyed by mate_id; HashMap
							// itself implements Serializable, so the cast holds.
							bundle.putSerializable("mateData", (Serializable) mateDateMap);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}.execute();
				}
			});
			
		}else if(v.getId()==R.id.iv_more){//更多
			showpopupWindow();
		}
		
		if (v.getId() == R.id.btn1) {
			Intent intent = new Intent(this, StyleActivity.class);
			startActivityForResult(intent, REQUEST_STYLE);
		} // 素材
		else if (v.getId() == R.id.btn2) {
			// The same guard appears on btn2 to btn5: a background style must be set and fewer
			// than 10 layers present; with 10 layers a toast shows and nothing opens.
			if (!mView.isSetBG()) {
				Toast.makeText(this, "请先选择款式", Toast.LENGTH_SHORT).show();
			} else if (mView.getMImagesCount() >= 10) {
				Toast.makeText(this, "最多只能添加10个图片素材", Toast.LENGTH_SHORT).show();
			} else {

				// Indices 0, 1 and 2 pick material, album and camera; index 3 has no branch, so
				// choosing it only closes the dialog.
				String[] strs = new String[] { "选择素材", "本地相册", "拍照上传", "取消" };

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("选择图片");
				builder.setItems(strs, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							// The background is checked again because it can change between
							// showing the dialog and tapping an entry.
							if (!mView.isSetBG()) {
								Toast.makeText(DIYActivity.this, "请先选择款式", Toast.LENGTH_SHORT).show();
							} else {
								Intent intent = new Intent(DIYActivity.this,
										SucaiActivity.class);
								startActivityForResult(intent, REQUEST_SUCAI);
							}
						} else if (which == 1) {
							Intent intent = new Intent(Intent.ACTION_PICK, null);
							intent.setDataAndType(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									"image/*");
							startActivityForResult(intent, REQUEST_PICKPHOTO);
						} else if (which == 2) {
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// The camera writes to tempFile, so the REQUEST_TACKPHOTO branch reads
							// that file and not the returned intent.
							intent.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(tempFile));
							startActivityForResult(intent, REQUEST_TACKPHOTO);
						}
					}
				});
				builder.create().show();
			}

		} else if (v.getId() == R.id.btn3) {
			
			if (!mView.isSetBG()) {
				Toast.makeText(this, "请先选择款式", Toast.LENGTH_SHORT).show();
			}else if(mView.getMImagesCount()>=10){
				Toast.makeText(this, "最多只能添加10个图片素材", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(getApplicationContext(),
						TuYaActivity.class);
				startActivityForResult(intent, REQUEST_TUYA);
			}

		} else if (v.getId() == R.id.btn4) {
			
			if (!mView.isSetBG()) {
				Toast.makeText(this, "请先选择款式", Toast.LENGTH_SHORT).show();
			}else if(mView.getMImagesCount()>=10){
				Toast.makeText(this, "最多只能添加10个图片素材", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(this, MetaActivity.class);
				startActivityForResult(intent, REQUEST_META);
			}
			
		} else if (v.getId() == R.id.btn5) {
			
			if (!mView.isSetBG()) {
				Toast.makeText(this, "请先选择款式", Toast.LENGTH_SHORT).show();
			}else if(mView.getMImagesCount()>=10){
				Toast.makeText(this, "最多只能添加10个图片素材", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(getApplicationContext(),
						TextActivity.class);
				startActivityForResult(intent, REQUEST_TEXT);
			}
			
		} else if (v.getId() == R.id.tv_setting) {
			//设置
			Intent intent = new Intent(this,SettingActivity.class);
			startActivity(intent);
			if (popupWindow!=null) {
				popupWindow.dismiss();
			}
			
		}else if(v.getId()==R.id.btn_left){
			//左退出
			ActivityUtil.showDialog(thisActivity, "确定退出定制吗?", new DialogEventCallBack() {
				
				@Override
				protected void doConfirm() {
					finish();
				}
			});
		
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 结果码不是 RESULT_OK 时直接返回
		if (resultCode != Activity.RESULT_OK) {
			// A cancelled mask screen drops the material it was showing.
			if (requestCode == REQUEST_MASK)
				mateDate = null;
			return;
		}
		// Photo path: camera or album → crop (REQUEST_CUT) → MaskActivity (REQUEST_MASK) → new
		// layer; materials go SUCAI → MASK → layer; text, doodle and meta screens return a layer
		// directly.
		switch (requestCode) {

		case REQUEST_TACKPHOTO:
			// Both photo sources go through the crop screen with size 800, whose output overwrites
			// tempFile.
			startPhotoZoom(Uri.fromFile(tempFile), 800);
			break;
		case REQUEST_PICKPHOTO:
			// 取出照片路径
			if (data != null) {
				Uri uri = data.getData();
				startPhotoZoom(uri, 800);
			}
			break;
		case REQUEST_CUT:
			// The crop output is in tempFile, so its path, not data, is passed on to MaskActivity.
			if (data != null) {
				Intent intent = new Intent(getApplicationContext(),
						MaskActivity.class);
				intent.putExtra("data", tempFile.getPath());
				startActivityForResult(intent, REQUEST_MASK);

			}
			break;
		case REQUEST_SUCAI:
			// A material result is kept in mateDate until MaskActivity's output arrives in the
			// REQUEST_MASK branch, which registers it under mate_id with its layer.
			mateDate = (MateDate) data.getExtras().getSerializable("mateData");
			Intent intent = new Intent(getApplicationContext(),
					MaskActivity.class);
			startActivityForResult(intent, REQUEST_MASK);
			break;
		case REQUEST_MASK:
		case REQUEST_TEXT:
		case REQUEST_TUYA:
		case REQUEST_META:
			// Without a handed-off bitmap the method returns here, skipping the superclass call.
			if (null != tmpBitmap0) {
				Bitmap tmp = tmpBitmap0;
				tmpBitmap0 = null;
				MImage img = null;
				
				// Only the mask screen's output of a material is named by its mate_id; mateDate is
				// cleared once used.
				if(requestCode==REQUEST_MASK&&mateDate!=null){
					img=new MImage(tmp,mateDate.mate_id);
					mateDateMap.put(mateDate.mate_id, mateDate);
				}else{
					img=new MImage(tmp);
				}
				if(requestCode==REQUEST_MASK)
					mateDate=null;
				mView.addMImage(img);
			}
			else
				return;
			break;

		case REQUEST_STYLE:
			// While a background loads the style is not changed, so style and colour stay a pair.
			if (isBusy) {
				Toast.makeText(this, "系统繁忙,请稍等...", Toast.LENGTH_SHORT).show();
				break;
			}
			// The style is replaced, then its first colour loaded and swatches built; an empty or
			// missing imgs list throws at get(0) and is caught, leaving the background and
			// swatches unchanged.
			currentStyleBean = (StyleBean) data.getSerializableExtra("data");
			try {
				loadBgWithItem(currentStyleBean.imgs.get(0));
				setColorLayouts(currentStyleBean.imgs);
			} catch (Exception e) {
			}
			
			break;
		case REQUEST_BUY:
			// Returning OK from the buy screen closes this screen as well.
			finish();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void startPhotoZoom(Uri uri, int size) {
		// Cropping writes to tempFile with return-data false, so the result comes back as a file
		// and the intent only signals success.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);
		// 设置输出文件
		intent.putExtra("output", Uri.fromFile(tempFile));
		// 不直接返回数据
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		// 设置不用人脸识别
		intent.putExtra("noFaceDetection", true);

		startActivityForResult(intent, REQUEST_CUT);
	}

	private void setPicToView(String imgPath) {
		// Decodes the whole file at full size and adds it as a drawable layer, with no name.
		Bitmap photo = BitmapFactory.decodeFile(imgPath);
		Drawable drawable = new BitmapDrawable(photo);
		MImage img = new MImage(drawable);
		mView.addMImage(img);
	}
	
	/**
	 * 保存产品用于发表
	 */
	private void saveItem() {
		// With no modification nothing is drawn, and any entries already in bitmapMap stay as they
		// were.
		boolean ismodify = mView.isModify();
		if (ismodify) {
			
			Paint paint = new Paint();
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			paint.setAntiAlias(true);
			List<MImage> imgs = mView.getStandMImages();
			
			// Create design image
			RectF rect = new RectF(SingleTouchView.DESIGN_RECT);
			// The canvas is the design area's size, truncated to whole pixels, e.g. a 300.7 ×
			// 400.2 rect gives a 300 × 400 bitmap.
			Bitmap cutImg = Bitmap.createBitmap((int) rect.width(),
					(int) rect.height(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(cutImg);
			
			//Draw All component to bitmap for upload
			for (int i = imgs.size() - 1; i >= 0; i--) {
				MImage im = imgs.get(i);
				im.computeRect();
				im.updateMatrix();
				canvas.drawBitmap(im.mBitmap, im.matrix, paint);
			}
			
			ImgUtils.log(cutImg);
			// The flat design and the preview are stored under "resultBit" and "effectBit" for the
			// screen started after this.
			DIYBitmapUtil.bitmapMap.put("resultBit", cutImg);
			// 效果图
			
			//create design preview image
			Bitmap effectBitmap = Bitmap.createBitmap(mView.getDrawingCache());
			ImgUtils.log(effectBitmap);
			DIYBitmapUtil.bitmapMap.put("effectBit", effectBitmap);
			ImgUtils.log(effectBitmap);
			
		}
	}

	private void buy() {
		// Renders the layers the same way as saveItem, but hands both results to BuyActivity and
		// shrinks the preview.
		boolean ismodify = mView.isModify();
		if (ismodify) {

			Paint paint = new Paint();
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			paint.setAntiAlias(true);
			List<MImage> imgs = mView.getStandMImages();

			// 裁剪
			RectF rect = new RectF(SingleTouchView.DESIGN_RECT);
			Bitmap cutImg = Bitmap.createBitmap((int) rect.width(),
					(int) rect.height(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(cutImg);
			for (int i = imgs.size() - 1; i >= 0; i--) {
				MImage im = imgs.get(i);
				im.computeRect();
				im.updateMatrix();
				canvas.drawBitmap(im.mBitmap, im.matrix, paint);
			}
			ImgUtils.log(cutImg);
			// The bitmaps reach BuyActivity through static fields, so they must be set before
			// that activity is started.
			BuyActivity.resultBitmap = cutImg;
			// 效果图

			Bitmap effectBitmap = Bitmap.createBitmap(mView.getDrawingCache());
			ImgUtils.log(effectBitmap);
			// 效果图最长边缩放到 400 以内
			float w=400;
			// Example: a 1080 × 1920 preview gives zoom = 400 / 1920 ≈ 0.208, so about 225 × 400;
			// a preview with both sides ≤ 400 is kept as it is.
			if(effectBitmap.getWidth()>w||effectBitmap.getHeight()>w){
				float zoom=w/Math.max(effectBitmap.getWidth(), effectBitmap.getHeight());
				Matrix matrix=new Matrix();
				matrix.postScale(zoom, zoom);
				Bitmap modeBitmap = Bitmap.createBitmap(effectBitmap, 0, 0, effectBitmap.getWidth(), effectBitmap.getHeight(), matrix, true);
				// The full-size preview is recycled once the scaled copy has replaced it.
				effectBitmap.recycle();
				effectBitmap = modeBitmap;
			}
			BuyActivity.effectBitmap = effectBitmap;
			ImgUtils.log(effectBitmap);

		}
	}

	void setColorLayouts(List<StyleBean.Item> list) {
		// Cleared first so swatches of an earlier style never stay; on an empty list only the
		// toast shows and selectColorView keeps its old value.
		layoutColors.removeAllViews();
		if (list == null || list.size() == 0) {
			Toast.makeText(this, "没有颜色列表!", Toast.LENGTH_SHORT).show();
			return;
		}

		View.OnClickListener listener = new View.OnClickListener() {
			// Both border widths are 2dp, so only the colour (blue1 versus yellow1) marks which
			// swatch is selected.
			int border_wid=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
					getResources().getDisplayMetrics());
			int border_wid_s=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
					getResources().getDisplayMetrics());
			int border_color = getResources().getColor(R.color.blue1);
			int border_color_s = getResources().getColor(R.color.yellow1);
			@Override
			public void onClick(View v) {
				// Tapping the current swatch does nothing, and switching is refused while a
				// background loads, so selectItem and the shown background stay a pair.
				if (v == selectColorView)
					return;
				if (isBusy) {
					Toast.makeText(DIYActivity.this, "请稍等...", Toast.LENGTH_SHORT).show();
					return;
				}
				selectColorView.setBorderWidth(border_wid);
				selectColorView.setBorderColor(border_color);
				selectColorView = (CircleImageView) v;
				selectColorView.setBorderWidth(border_wid_s);
				selectColorView.setBorderColor(border_color_s);
				
				// The tag is the swatch's position in the list, used as an index into
				// currentStyleBean.imgs, so the list passed in must be that same imgs list, as
				// both callers do.
				int index = (Integer) v.getTag();
				Item item = currentStyleBean.imgs.get(index);
				loadBgWithItem(item);
			}
		};
		
		// Swatch thumbnails are cached and decoded as RGB_565, with placeholder images while
		// loading and on failure.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_default)
				.showImageOnFail(R.drawable.img_faild).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		
		int border_width=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
		// Each swatch is 40dp square with a 16dp top margin, converted to pixels for the current
		// screen density.
		int size=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
		int margin=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		int index = 0;
		//加载颜色图片
		for (Item item : list) {
			CircleImageView img=new CircleImageView(this);
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(size, size);
			params.setMargins(0, margin, 0, 0);
			img.setLayoutParams(params);
			img.setBorderWidth(border_width);
			img.setBorderColor(getResources().getColor(R.color.blue1));
			img.setOnClickListener(listener);
			img.setTag(index);
			layoutColors.addView(img);
			String url = MData.imgUrl + item.prco_picUrl;
			imgLoader.displayImage(url, img, options);
			index++;
		}
		
		int border_wid_s=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
		int border_color_s = getResources().getColor(R.color.yellow1);
		//选择最左边颜色
		selectColorView = (CircleImageView) layoutColors.getChildAt(0);
		selectColorView.setBorderWidth(border_wid_s);
		selectColorView.setBorderColor(border_color_s);
	}

	@Override
	public void onModify(SingleTouchView view) {
	}

	@Override
	public void onDelete(SingleTouchView view) {
		// The layer being deleted is still listed: its material goes unless another layer uses it.
		String name = view.getSelectedImage().imgName;
		int uses = 0;
		List<MImage> images = view.getStandMImages();
		for (MImage mImage : images) {
			if (name.equals(mImage.imgName))
				uses++;
		}
		if (uses == 1)
			mateDateMap.remove(name);
	}

	private void loadBgWithItem(Item item) {
		// While a background is loading a new one is not started, so only one load is in flight.
		if (isBusy) {
			Toast.makeText(this, "系统繁忙,请稍等...", Toast.LENGTH_SHORT).show();
			return;
		}
		// selectItem changes before the load, so it names the new colour even if that load then
		// fails.
		selectItem = item;
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheOnDisk(true).cacheInMemory(true)
				.build();
		final Item fitem=item;
		String imgUrl=MData.imgUrl+item.prpi_pic;
		// Loads asynchronously; onLoadingStarted sets isBusy, and the failed, complete and
		// cancelled callbacks each clear it.
		imgLoader.loadImage(imgUrl, options, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				isBusy = true;
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				Toast.makeText(DIYActivity.this, "加载图片失败", Toast.LENGTH_SHORT).show();
				isBusy = false;
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				isBusy = false;
				if (loadedImage == null) {
					Toast.makeText(DIYActivity.this, "加载图片失败!", Toast.LENGTH_SHORT).show();
					return;
				}
				// The background is set with the item's own zoom, then its offsets are applied,
				// offsety passed before offsetx.
				mView.setBGImage(loadedImage, fitem.prpi_zoom);
				mView.setOffset(fitem.offsety, fitem.offsetx);
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				isBusy = false;
			}
		});
	}

	private void requestStyles() {
		// Asks for the first page of styles; on success the first style becomes current and its
		// colour items are requested.
		String url = String.format("%s?InterfaceCode=%d&PN=%d",
				MData.serverURL, 100105, 1);
		JsonObjectRequest request = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						boolean success = response.optBoolean("success");
						String message = response.optString("message");
						if (!success) {
							Toast.makeText(DIYActivity.this, message,
									Toast.LENGTH_SHORT).show();
						} else {
							JSONObject jo = response.optJSONObject("data");
							Gson gson = new Gson();
							PageBean bean = gson.fromJson(jo.toString(),
									PageBean.class);
							List<StyleBean> list = gson.fromJson(
									jo.optString("Details"),
									new TypeToken<List<StyleBean>>() {
									}.getType());

							// An empty style list leaves the screen without a style, so the later
							// guards on currentStyleBean apply.
							if (list.size() > 0) {
								currentStyleBean = list.get(0);
								requestStyleDetail(currentStyleBean.prin_id);
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(DIYActivity.this, error.getMessage(),
								Toast.LENGTH_SHORT).show();
					}
				});
		mRequestQueue.add(request);
	}

	private void requestStyleDetail(String styleid) {
		String url = String.format("%s?InterfaceCode=%d&productid=%s",
				MData.serverURL, 100106, styleid);
		JsonObjectRequest request = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						boolean success = response.optBoolean("success");
						String message = response.optString("message");
						if (!success) {
							Toast.makeText(DIYActivity.this, message,
									Toast.LENGTH_SHORT).show();
						} else {
							// The "data" string is parsed as the colour item list and replaces the
							// current style's imgs before the first item is loaded; exceptions
							// from these steps are caught and dropped.
							List<StyleBean.Item> list = new Gson().fromJson(
									response.optString("data"),
									new TypeToken<List<StyleBean.Item>>() {
									}.getType());
							currentStyleBean.imgs = list;
							try {
								loadBgWithItem(currentStyleBean.imgs.get(0));
								setColorLayouts(currentStyleBean.imgs);
							} catch (Exception e) {

							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (pro != null) {
							pro.dismiss();
						}
						Toast.makeText(DIYActivity.this, error.getMessage(),
								Toast.LENGTH_SHORT).show();
					}
				});
		mRequestQueue.add(request);
	}
	
	/**
	 * 请求用户信息
	 * @param userid
	 */
	private void requestUserInfo(String userid){
		String url = String.format("%s?InterfaceCode=%d&userid=%s",
				MData.serverURL, 100114, userid);
		Log.e("request", url);
		JsonObjectRequest request = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						boolean success = response.optBoolean("success");
						String message = response.optString("message");
						if (!success) {
							Toast.makeText(DIYActivity.this, message,
									Toast.LENGTH_SHORT).show();
						} else {
							JSONObject jo=response.optJSONObject("data");
							// A missing isadmin counts as 0; only the value 1 makes the user an
							// admin, seen the next time the popup is built.
							int i=jo.optInt("isadmin",0);
							isAdmin=(i == 1);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (pro != null) {
							pro.dismiss();
						}
						Toast.makeText(DIYActivity.this, error.getMessage(),
								Toast.LENGTH_SHORT).show();
					}
				});
		mRequestQueue.add(request);
	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A result bitmap never consumed by onActivityResult is recycled here.
		if(tmpBitmap0!=null&&!tmpBitmap0.isRecycled()){
			tmpBitmap0.recycle();
		}
	}

	// 显示背景色选择器
	private void showBgColorSelector() {
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				colorPicker.dismiss();
				// Each cell's background must be a ColorDrawable, since its colour is read
				// straight from it and set as the layout_bg background.
				ColorDrawable draw = (ColorDrawable) v.getBackground();
				findViewById(R.id.layout_bg).setBackgroundColor(draw.getColor());
			}
		};

		ViewGroup dialogView = (ViewGroup) getLayoutInflater().inflate(
				R.layout.diy_dialog_bgcolor, null);
		// Walks two levels: every child of the dialog root is a row ViewGroup, and every child of
		// a row is a colour cell.
		int count = dialogView.getChildCount();
		for (int i = 0; i < count; i++) {
			ViewGroup row = (ViewGroup) dialogView.getChildAt(i);
			int count2 = row.getChildCount();
			for (int j = 0; j < count2; j++) {
				row.getChildAt(j).setOnClickListener(listener);
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("颜色选择器");
		builder.setView(dialogView);
		colorPicker = builder.create();
		colorPicker.show();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen directly, without the confirmation that btn_left shows.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}
		return super.onKeyUp(keyCode, event);
	}

	/*
	 * 
	 * Adapter
	 */
	class MenuAdapter extends BaseAdapter {
		/**
		 * Adapter of colour thumbnails for a list of style items; getItemId returns 0 for every
		 * row, and getView reuses convertView when it is given.
		 */
		List<StyleBean.Item> datas;
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		public MenuAdapter(List<Item> datas) {
			this.datas = datas;
		}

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
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CircleImageView img;
			if (convertView == null) {
				img = new CircleImageView(DIYActivity.this);
				int border_width=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
				int size=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(size, size);
				img.setLayoutParams(params);
				// Padding is 10 raw pixels, while the size and border are converted from dp.
				img.setPadding(10, 10, 10, 10);
				img.setBorderWidth(border_width);
				img.setBorderColor(getResources().getColor(R.color.blue1));
			} else {
				img = (CircleImageView) convertView;
			}
			StyleBean.Item item = datas.get(position);
			String url = MData.imgUrl + item.prco_picUrl;
			imgLoader.displayImage(url, img, options);
			return img;
		}

	}
}
