/*
 * Runs a T-shirt design screen built around a SingleTouchView that shows a garment picture fetched
 * from the server and stacks image layers on top of it. On creation it requests the style list,
 * then the first style's colour items, loads the first item's picture as the background and builds
 * a column of colour swatches that reload the background when tapped. The buttons start child
 * activities, and onActivityResult chains photo results through crop and mask, then takes finished
 * layers from a static bitmap slot. Saving or buying renders the layers and the view's drawing
 * cache into bitmaps that reach the next screen through static fields. The isBusy flag blocks new
 * background loads while one is still running.
 */
package com.selmero.tshirtdiy;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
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
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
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
import com.selmero.bean.PageBean;
import com.selmero.bean.StyleBean;
import com.selmero.bean.StyleBean.Item;
import com.selmero.data.MData;
import com.selmero.touchview.MImage;
import com.selmero.touchview.SingleTouchView;
import com.selmero.tshirtdiy.activity.SettingActivity;
import com.selmero.touchview.SingleTouchView.IModify;
import com.selmero.tshirtdiy.activity.MainActivity;
import com.selmero.utils.ActivityUtil;
import com.selmero.utils.DIYBitmapUtil;
import com.selmero.utils.DialogEventCallBack;
import com.selmero.utils.FileUtils;
import com.selmero.utils.ImgUtils;
import com.selmero.widget.CircleImageView;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DIYActivityBak extends Activity implements OnClickListener,IModify{
	public static final String TAG="DIY";
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult, so each
	 * value must stay distinct. REQUEST_BUY is also the code used for the publish screen started
	 * by the save button.
	 */
	public static final int 
		REQUEST_TACKPHOTO = 1,// 拍照
		REQUEST_PICKPHOTO = 2,// 选照片
		REQUEST_CUT = 3,// 裁切
		REQUEST_MASK = 4,//  遮罩选择
		REQUEST_TEXT = 5 ,// 文字
		REQUEST_TUYA = 6, //  涂鸦
		REQUEST_MYSHIRT = 7,// 选择我的上传的衣服
		REQUEST_SUCAI = 8,// 选择衣服素材库上面的素材
 		REQUEST_STYLE=9 ,// 选择第一步款式
 		REQUEST_META=10,//元素选择
 		REQUEST_BUY=11;//购买

	/**
	 * The design canvas. Every add, zoom, reset and rendering step in this activity goes through
	 * it.
	 */
	SingleTouchView mView;

	/**
	 * One file serves as the camera output, the crop output and the path handed to MaskActivity,
	 * so the crop result overwrites the camera photo in place.
	 */
	File tempFile = new File(FileUtils.rootPath(), "tmp.jpg"); // 相机拍照所存图片

	MyShirtbean mShirtBean = null;

	boolean check = false;
	/**
	 * Canvas zoom factor, toggled between exactly 1.0 and 1.4 by the checkbox and the zoom menu
	 * item.
	 */
	float zoom = 1.0f;
	RequestQueue mRequestQueue;
 
	ImageLoader imgLoader;
	/**
	 * Reference to this activity, used as the Context inside anonymous listeners and tasks.
	 */
	DIYActivityBak thisActivity;
	/**
	 * True from the loader's start callback until the load completes, fails or is cancelled. Both
	 * loadBgWithItem and the swatch listener refuse new loads while it is set.
	 */
	boolean  isBusy=false; //是否还有很多任务在处理
	/**
	 * Set only from the user-info response. It decides whether the popup shows its tv_moni entry.
	 */
	boolean isAdmin=false;
	/**
	 * Either the style chosen in StyleActivity or the first style the server returns. Its imgs
	 * list holds the colour items that the swatch tags index into.
	 */
	StyleBean currentStyleBean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The memory class figures are only logged, and nothing below depends on them.
		ActivityManager mgr=(ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		int size1=mgr.getMemoryClass();
		int size2=mgr.getLargeMemoryClass();
		Log.e("memory", String.format("size1:%d,size2:%d", size1,size2));
	
		setContentView(R.layout.activity_diy);
		mView=(SingleTouchView) findViewById(R.id.mview);
		mView.setOnModifyListener(this);
		
		thisActivity=this;
 
		//初始化图片加载组件
		imgLoader=ImageLoader.getInstance();
		// ImageLoader is a process-wide singleton, and init must run before the displayImage and
		// loadImage calls below.
		imgLoader.init(ImageLoaderConfiguration.createDefault(this));
		
	layoutColors=(LinearLayout) findViewById(R.id.layout_colors);
		// One Volley queue per activity instance, shared by all three server requests.
		mRequestQueue = Volley.newRequestQueue(this);
		mRequestQueue.start();
		
		// Starts the chain of requestStyles, requestStyleDetail, loadBgWithItem and
		// setColorLayouts, which fills in a background before the user picks any style.
		requestStyles();
		
		cb_zoom=(CheckBox) findViewById(R.id.cb_zoom);
		cb_zoom.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Flips zoom between 1.0 and 1.4 on every change and ignores isChecked. Before a
				// style exists nothing happens.
				if(currentStyleBean!=null){
					if(zoom==1.0f){
						zoom=1.4f;
					}else{
						zoom=1.0f;
					}
					mView.zoom(zoom);
					
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
	 
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean result = true;
		int id = item.getItemId();
		//保存图片	
		if (id == R.id.action_save) {
			// The save menu task only resets the zoom and shows a spinner. Its background step
			// returns a fixed string and writes nothing.
			AsyncTask<Void, Integer, String> task = new AsyncTask<Void, Integer, String>() {
				ProgressDialog mPro;
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					mView.zoom(1.0f);
					mPro = new ProgressDialog(DIYActivityBak.this);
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
			};
			task.execute();
		} 
		//添加购物车
		else if (id == R.id.acction_buy) {
			
			// Buying needs both a style and a selected colour item, because their price, title and
			// ids go into the intent below.
			if(currentStyleBean==null||selectItem==null){
				return result;
			}
			AsyncTask<Void, Integer, String> task = new AsyncTask<Void, Integer, String>() {
				ProgressDialog mPro ;
				
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					mView.zoom(1.0f);
					// buy() reads the drawing cache: it is built here, on the UI thread.
					mView.setDrawingCacheEnabled(true);
					mView.buildDrawingCache();
					mPro = new ProgressDialog(DIYActivityBak.this);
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
					// Runs on the UI thread, where the view and its layers are drawn and touched.
					// It hands the rendered bitmaps to BuyActivity through static fields before
					// BuyActivity is started below.
					buy();
					mPro.dismiss();
					mView.setDrawingCacheEnabled(false);
					Intent intent=new Intent(thisActivity,BuyActivity.class);
					intent.putExtra("price", currentStyleBean.prin_price2);
					intent.putExtra("name", selectItem.prin_title);
					intent.putExtra("styleid", currentStyleBean.prin_id);
					intent.putExtra("colorid", selectItem.prpi_colorid);
					DIYActivityBak.this.startActivity(intent);
				}
			};
			task.execute();
			
		} else if (id == R.id.action_edit) {

		} else if (id == R.id.action_zoom) {
			if(currentStyleBean==null){
				return result;
			}
			
			if (zoom == 1.0f) {
				zoom = 1.4f;
			} else {
				zoom = 1.0f;
			}
			mView.zoom(zoom);
			if (zoom == 1.0f){
				item.setIcon(R.drawable.icon_zoom_out);
			}
			else
				item.setIcon(R.drawable.icon_zoom_in);

		} 
		else if (id == R.id.action_myshirt) {
			// MyShirtActivity opens only while isModify reports false.
			if(!mView.isModify()){
			Intent intent = new Intent(getApplicationContext(),	MyShirtActivity.class);
			startActivityForResult(intent, REQUEST_MYSHIRT);
			}
		}else  if (id == R.id.action_reset) {
			// Asks for confirmation before reset clears the canvas. showdialog builds the same
			// dialog for the popup entry.
			Builder bl=new AlertDialog.Builder(this);
			bl.setTitle("提示");
			bl.setMessage("将清空当前数据是否确定?");
			bl.setNegativeButton("取消", null);
			bl.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mView.reset();
				}
			});
			AlertDialog bdialog=bl.create();
			bdialog.show();
		}

		// Every branch that does not return early falls through to the superclass, and its value
		// replaces result.
		result = super.onOptionsItemSelected(item);
		return result;
	}
	
	PopupWindow popupWindow;
	LinearLayout layoutColors;
	LinearLayout layoutMenus;
	CheckBox cb_zoom;
			
	CircleImageView  selectColorView;
	StyleBean.Item selectItem;
	
	/**
	 * Inflated again on each showpopupWindow call. The key listener attached to it dismisses the
	 * popup.
	 */
	View popupView;
	private void showdialog() {
		Builder bl=new AlertDialog.Builder(this);
		bl.setTitle("提示");
		bl.setMessage("将清空当前数据是否确定?");
		bl.setNegativeButton("取消", null);
		bl.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mView.reset();
			}
		});
		AlertDialog bdialog=bl.create();
		bdialog.show();
	}

	/**
	 * Builds the overflow popup each time it is shown. One listener serves all five entries and
	 * dismisses the popup after acting. The width is half the display width, for example 360 px on
	 * a 720 px screen.
	 */
	private void showpopupWindow(){
		popupView = getLayoutInflater().inflate(R.layout.more_popupwindow, null);
		OnClickListener  listener=new OnClickListener() {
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
					Intent intent=new Intent(DIYActivityBak.this,SizedesActivity.class);
					intent.putExtra("title", "帮助说明");
					intent.putExtra("imgid", R.drawable.img_help);
					startActivity(intent);
					break;
				case R.id.tv_moni:
					intent=new Intent(DIYActivityBak.this,MoniActivity.class);
					startActivity(intent);
					break;
				case R.id.tv_setting:
					Intent setting=new Intent(DIYActivityBak.this,SettingActivity.class);
					startActivity(setting);
					break;
					default:
						break;
				}
				
				popupWindow.dismiss();
			}
		};
		popupView.findViewById(R.id.tv_reset1).setOnClickListener(listener);
		popupView.findViewById(R.id.tv_setting).setOnClickListener(listener);
		popupView.findViewById(R.id.tv_bgcolor).setOnClickListener(listener);
		popupView.findViewById(R.id.tv_help).setOnClickListener(listener);
		popupView.findViewById(R.id.tv_moni).setOnClickListener(listener);
		// Visibility is fixed when the popup is built, so an isAdmin change only shows on the next
		// opening.
		popupView.findViewById(R.id.tv_moni).setVisibility(isAdmin ? View.VISIBLE : View.GONE);
		
		Display display=getWindowManager().getDefaultDisplay();
		int w=display.getWidth();
		
		popupWindow = new PopupWindow(popupView,w/2,  ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		// On older platform versions a PopupWindow closes on outside touch or back only when it
		// has a background, hence the empty BitmapDrawable.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle( android.R.style.Animation_Dialog);
		popupWindow.update();
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true );
		// Focus in touch mode lets the popup content receive key events, so the menu key can close
		// it while it shows.
		popupView.setFocusableInTouchMode(true);
		
		popupView.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_MENU ) && popupWindow.isShowing()) {					
					popupWindow.dismiss();
					return true;
				}
				return false;
			}
		});
		
		popupWindow.showAsDropDown(findViewById(R.id.iv_more), 0, 0);
	}

	
	@Override
	public void onClick(View v) {
		int id=v.getId();
		// After confirmation, saving requires a style, a colour item and at least one layer before
		// rendering anything.
		if(id==R.id.btn_save){//保存
			//判断是否有可用元素
			ActivityUtil.showDialog(this, "确定保存吗?", new DialogEventCallBack(){
					@Override
					protected void doConfirm() {
						if(currentStyleBean!=null&&selectItem!=null){
							if(mView.getMImagesCount()<=0){
								ActivityUtil.showToast(thisActivity, "请至少选择一个素材");
								return;
							}
							//保存结果
							mView.zoom(1.0f);
							// Clears the view's selected image so the drawing cache is captured
							// with nothing selected.
							mView.setSelectedImgNull();
							AsyncTask<Void, Integer, String> task = new AsyncTask<Void, Integer, String>() {
								// Created in an instance initializer because the field is final
								// and an anonymous class has no constructor.
								final ProgressDialog mPro;
								{
									mPro=new ProgressDialog(DIYActivityBak.this);
								}
								
								@Override
								protected void onPreExecute() {
									super.onPreExecute();
									// The drawing cache is turned on here on the UI thread.
									// saveItem reads getDrawingCache and the layers in
									// onPostExecute, also on the UI thread, and the cache is
									// turned off again there.
									mView.setDrawingCacheEnabled(true);
									mPro.setProgressStyle(ProgressDialog.STYLE_SPINNER);
									mPro.setMessage("处理中...");
									mPro.setCancelable(true);
									mPro.show();
								}
								
								@Override
								protected String doInBackground(Void... params) {
									return null;
								}
								
								@Override
								protected void onPostExecute(String result) {
									super.onPostExecute(result);
									// The publish screen takes the bitmaps from DIYBitmapUtil.
									Map<String, Bitmap> bitmaps = saveItem();
									// saveItem returns null for an unmodified canvas. The publish
									// screen still opens, just without new bitmaps.
									if (bitmaps != null)
										DIYBitmapUtil.bitmapMap.putAll(bitmaps);
									mPro.dismiss();
									mView.setDrawingCacheEnabled(false);
									Intent intent=new Intent(thisActivity,DiyPublishActivity.class);
									intent.putExtra("price", String.valueOf(currentStyleBean.prin_price2));
									intent.putExtra("name", selectItem.prin_title);
									intent.putExtra("styleid", currentStyleBean.prin_id);
									intent.putExtra("colorid", selectItem.prpi_colorid);
									// Started for result with REQUEST_BUY, and an OK result from
									// it finishes this activity.
									DIYActivityBak.this.startActivityForResult(intent,REQUEST_BUY);
								}
							};
							task.execute();
							
						}
					}
				});
		}else if(id==R.id.iv_more){//更多按钮
			showpopupWindow();
		}
		
		// A second if-chain runs after the save and more checks. Any id matches at most one branch
		// across both chains.
		if (id == R.id.btn1) {
			Intent intent = new Intent(this, StyleActivity.class); 
			startActivityForResult(intent, REQUEST_STYLE);
		}
		 
		else if (id == R.id.btn2) {
			// Every add-layer button needs a background first and caps the layer count. With 9
			// layers the >= 10 test passes, so the tenth layer can still be added.
			if(!this.mView.isSetBG()){
				Toast.makeText(this, "请先选择款式", Toast.LENGTH_SHORT).show();
				return;
			}else if(this.mView.getMImagesCount()>=10){
				Toast.makeText(this, "最多只能添加10个图片素材", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// The index maps to which: 0 is the material library, 1 the gallery, 2 the camera, and
			// 3 cancel, which has no branch and just closes the dialog.
			String strs[] = new String[] { "选择素材", "本地相册", "拍照上传", "取消" };
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("选择图片");
			builder.setItems(strs, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {// 选择素材
						if(!mView.isSetBG()){
							Toast.makeText(DIYActivityBak.this, "请先选择款式", Toast.LENGTH_SHORT).show();
							return;
						}
						Intent intent = new Intent(DIYActivityBak.this, SucaiActivity.class);
						startActivityForResult(intent, REQUEST_SUCAI);
					} else if (which == 1) {// 本地相册
						Intent intent = new Intent(Intent.ACTION_PICK, null);
						intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
						startActivityForResult(intent, REQUEST_PICKPHOTO);
					} else if (which == 2) { // 拍照上传
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// The camera writes into tempFile, which onActivityResult then sends to
						// the cropper.
						intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(tempFile));
						startActivityForResult(intent, REQUEST_TACKPHOTO);
					}

				}
			});
			AlertDialog b = builder.create();
			b.show();
		} else if (id == R.id.btn3) { // 画笔涂鸦
			if(!mView.isSetBG()){
				Toast.makeText(this, "请先选择款式", Toast.LENGTH_SHORT).show();
				return;
			}else if(this.mView.getMImagesCount()>=10){
				Toast.makeText(this, "最多只能添加10个图片素材", Toast.LENGTH_SHORT).show();
				return;
			}
			
			Intent intent = new Intent(getApplicationContext(),
					TuYaActivity.class);
			startActivityForResult(intent, REQUEST_TUYA);
		} else if (id == R.id.btn4) { //元素
			if(!mView.isSetBG()){
				Toast.makeText(this, "请先选择款式", Toast.LENGTH_SHORT).show();
				return;
			}else if(this.mView.getMImagesCount()>=10){
				Toast.makeText(this, "最多只能添加10个图片素材", Toast.LENGTH_SHORT).show();
				return;
			}
			
			Intent intent = new Intent(this, MetaActivity.class);
			startActivityForResult(intent, REQUEST_META);
		} else if (id == R.id.btn5) { //文字
			
			if(!this.mView.isSetBG()){
				Toast.makeText(this, "请先选择款式", Toast.LENGTH_SHORT).show();
				return;
			}else if(this.mView.getMImagesCount()>=10){
				Toast.makeText(this, "最多只能添加10个图片素材", Toast.LENGTH_SHORT).show();
				return;
			}
			
			Intent intent = new Intent(getApplicationContext(),
					TextActivity.class);
			startActivityForResult(intent, REQUEST_TEXT);
		}else  if (id == R.id.tv_setting) {
			
			Intent intent=new Intent(this, SettingActivity.class);
			startActivity(intent);
			
			if(popupWindow!=null)
				popupWindow.dismiss();
		}else if (id == R.id.btn_left) {
			// Goes to MainActivity and finishes this screen instead of returning through the back
			// stack.
			Intent intent=new Intent(this, MainActivity.class);
			startActivity(intent);
			this.finish();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// 处理拍照和相册的东东
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_TACKPHOTO: // 拍照完后调用裁剪
				// Camera path: tempFile goes to crop, crop writes back to tempFile, the mask
				// screen reads tempFile, and the mask result comes back through the static slot
				// below.
				startPhotoZoom(Uri.fromFile(tempFile), 800);
				break;
			case REQUEST_PICKPHOTO: // 选择图片完进行裁剪
				if (data != null)
					startPhotoZoom(data.getData(), 800);
				break;

			case REQUEST_CUT: // 取得裁剪后的图片
				// With return-data false the crop result is the file itself, so data is only
				// checked for presence and tempFile's path is passed on.
				if (data != null) {
					Intent intent = new Intent(getApplicationContext(), MaskActivity.class);
					intent.putExtra("data",tempFile.getPath());
					startActivityForResult(intent, REQUEST_MASK);
				}
				break;
				
			case REQUEST_MASK://获取遮罩后的图片
			case REQUEST_TEXT://获取文字编辑结果
			case REQUEST_TUYA://获得涂鸦图片
			case REQUEST_META:// 获得元素
				// The returned bitmap is taken out of the static slot the child screens write
				// (DIYActivity's) and the slot is cleared before use. If no bitmap was left there,
				// the method returns without calling super.
				if(DIYActivity.tmpBitmap0!=null){
					Bitmap bitmap=DIYActivity.tmpBitmap0;
					DIYActivity.tmpBitmap0=null;
					MImage img=new MImage(bitmap);
					mView.addMImage(img);
					break;
				}
				return;
			case REQUEST_SUCAI://获得素材
				// A material choice continues to the mask screen under REQUEST_MASK, so its result
				// lands in the static-slot branch above.
				MateDate mate=(MateDate) data.getExtras().getSerializable("mateData");
				Intent intent=new Intent(getApplicationContext(),MaskActivity.class);
				startActivityForResult(intent, REQUEST_MASK);
				break;
			case REQUEST_STYLE://获得选择的款式
				// Replaces the current style, loads its first colour item as the background and
				// rebuilds the swatches. Any exception is swallowed and the old background stays,
				// for example the IndexOutOfBounds from an empty imgs list.
				this.currentStyleBean=(StyleBean) data.getSerializableExtra("data");
				try {
					this.loadBgWithItem(currentStyleBean.imgs.get(0));
					setColorLayouts(currentStyleBean.imgs);
				} catch (Exception e) {
				}
				
				break;
			
			case REQUEST_BUY:
				// Finishes after the publish screen reports OK, then falls into default and calls
				// super.
				finish();
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Launches the platform crop action on uri, with JPEG output written to tempFile. The result
	 * returns as REQUEST_CUT.
	 */
	private void startPhotoZoom(Uri uri, int size) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, REQUEST_CUT);
	}

	
	/**
	 *@描述 添加图片素材到view中
	 * @param  imgPath 图片本地地址
	 */
	private void setPicToView(String imgPath) {
		// Decodes the file at full size and wraps it as a new layer. BitmapFactory returns null
		// for a file it cannot decode.
		final Bitmap photo = BitmapFactory.decodeFile(imgPath);
		Drawable drawable = new BitmapDrawable(photo);
		MImage img=new MImage(drawable);
		mView.addMImage(img);
	}

	/**
	 *@描述 保存图片
	 */
	
	private Map<String, Bitmap> saveItem() {
		// Returns null for an unmodified canvas. Otherwise the map holds resultBit, the layers
		// alone over the design rectangle, and effectBit, the whole view as drawn, shrunk to fit
		// 400 px.
		boolean ismodify=mView.isModify();
		if(!ismodify){
			return null;
		}
		Map<String, Bitmap> mMap=null;
		
		mMap = new HashMap<String, Bitmap>();
		Paint paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setAntiAlias(true);
		List<MImage> imgs = mView.getStandMImages();

		RectF rect = new RectF(SingleTouchView.DESIGN_RECT);
		// The output size matches the design rectangle, with any fractional width or height
		// truncated.
		Bitmap cutImg = Bitmap.createBitmap((int)rect.width(), (int)rect.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(cutImg);
		// Draws from the last index to the first, so the layer at index 0 is painted last and lies
		// on top. computeRect and updateMatrix refresh each layer's matrix before it is drawn.
		for (int i = imgs.size() - 1; i >= 0; i--) {
			MImage im = imgs.get(i);
			im.computeRect();
			im.updateMatrix();
			canvas.drawBitmap(im.mBitmap, im.matrix, paint);

		}
		ImgUtils.log(cutImg);
		
		mMap.put("resultBit", cutImg);
		
		// Copies the drawing cache, which the caller enabled beforehand. The view's zoom was reset
		// to 1.0 before that.
		Bitmap effectBitmap= Bitmap.createBitmap(this.mView.getDrawingCache());
		ImgUtils.log(effectBitmap);
		
		
		//判断是否需要缩小
		float limitSize=400;
		
		// Scales so the longer side becomes 400 and keeps the aspect ratio. For 800x1200 the
		// factor is 400/1200, about 0.333, giving about 267x400. Bitmaps with both sides at or
		// under 400 stay as they are.
		if(effectBitmap.getWidth()>limitSize||effectBitmap.getHeight()>limitSize){
			float zoomSize=limitSize/Math.max(effectBitmap.getWidth(), effectBitmap.getHeight());
			Matrix mm=new Matrix();
			mm.postScale(zoomSize, zoomSize);
			Bitmap modeBitmap=Bitmap.createBitmap(effectBitmap, 0, 0, effectBitmap.getWidth(), effectBitmap.getHeight(),mm, true);
			// The unscaled copy is recycled once the scaled one exists. The drawing cache itself
			// is left untouched.
			effectBitmap.recycle();
			effectBitmap=modeBitmap;
			
		}
		
		
		
		mMap.put("effectBit", effectBitmap);
		ImgUtils.log(effectBitmap);
		
		return mMap;
	}
	
	
	/**
	 *@描述 购买
	 */
	private void buy() {
	// Renders the same two bitmaps as saveItem but stores them in BuyActivity's static fields. An
	// unmodified canvas returns early and leaves those fields as they were.
	boolean ismodify=mView.isModify();
		if(!ismodify){
			return ;
		}
		Paint paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setAntiAlias(true);
		List<MImage> imgs = mView.getStandMImages();

		RectF rect = new RectF(SingleTouchView.DESIGN_RECT);
		Bitmap cutImg = Bitmap.createBitmap((int)rect.width(), (int)rect.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(cutImg);
		for (int i = imgs.size() - 1; i >= 0; i--) {
			MImage im = imgs.get(i);
			im.computeRect();
			im.updateMatrix();
			canvas.drawBitmap(im.mBitmap, im.matrix, paint);

		}
		ImgUtils.log(cutImg);
		
		//给BUY缓存静态变量赋值
		BuyActivity.resultBitmap=cutImg;
		
		Bitmap effectBitmap= Bitmap.createBitmap(this.mView.getDrawingCache());
		
		ImgUtils.log(effectBitmap);
		
		//判断是否需要缩小
		float limitSize=400;
		
		if(effectBitmap.getWidth()>limitSize||effectBitmap.getHeight()>limitSize){
			float zoomSize=limitSize/Math.max(effectBitmap.getWidth(), effectBitmap.getHeight());
			Matrix mm=new Matrix();
			mm.postScale(zoomSize, zoomSize);
			Bitmap modeBitmap=Bitmap.createBitmap(effectBitmap, 0, 0, effectBitmap.getWidth(), effectBitmap.getHeight(),mm, true);
			effectBitmap.recycle();
			effectBitmap=modeBitmap;
			
		}
		
		//给BUY缓存静态变量赋值
		BuyActivity.effectBitmap=effectBitmap;
		
		
		
		ImgUtils.log(effectBitmap);
		
		
	}

	/**
	 * 设置颜色布局颜色
	 * @param list data数据
	 */
	void setColorLayouts(List<StyleBean.Item> list){
		// Removes the old swatches first, so choosing a new style does not stack a second column.
		layoutColors.removeAllViews();
		 
		// An empty or null list only shows a toast, and selectColorView keeps its previous value.
		if(list==null||list.size()==0){
			Toast.makeText(this, "没有颜色列表!", Toast.LENGTH_SHORT).show();
			return;
		}
		// Shared by all swatches. A tap on the current swatch is ignored, and a tap while isBusy
		// only warns. Otherwise the old swatch gets the normal border, the tapped one gets the
		// highlight border, and its tag picks the item whose background is loaded.
		OnClickListener listener =new OnClickListener() {
			
			int border_wid=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
			       2, getResources().getDisplayMetrics());
			
			int border_wid_s=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				       2, getResources().getDisplayMetrics());
			
			int border_color=getResources().getColor(R.color.blue1);
			int border_color_s=getResources().getColor(R.color.yellow1);
				@Override
				public void onClick(View v) {
					if(v==selectColorView){//多次点击同一个颜色的事件
						return ;
					}else if(isBusy){
						Toast.makeText(thisActivity, "请稍等...", Toast.LENGTH_SHORT).show();
					}else{
						selectColorView.setBorderWidth(border_wid);
				
						selectColorView.setBorderColor(border_color);
						
						selectColorView=(CircleImageView) v;
						selectColorView.setBorderWidth(border_wid_s);
						selectColorView.setBorderColor(border_color_s);
						
						// The tag is the loop position given below. It matches the index into
						// currentStyleBean.imgs because both callers pass that same list.
						int index=(Integer) v.getTag();
						Item item=currentStyleBean.imgs.get(index);
						loadBgWithItem(item);
					}
				}
		};
		
		DisplayImageOptions options=new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.img_default)
			.showImageOnFail(R.drawable.img_faild).cacheInMemory(true)
			.cacheOnDisk(true).bitmapConfig(Config.RGB_565).build();
	
		int border_width=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
			       2, getResources().getDisplayMetrics());
		int size=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
			       40, getResources().getDisplayMetrics());
				
		int margin=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
			       16, getResources().getDisplayMetrics());
		int i=0;
		for(Item item: list){
			CircleImageView img=new CircleImageView(this);
			LinearLayout.LayoutParams params=new  LinearLayout.LayoutParams(size, size);
			params.setMargins(0, margin, 0, 0);
			img.setLayoutParams(params);
			img.setBorderWidth(border_width);
			img.setBorderColor(getResources().getColor(R.color.blue1));
			img.setOnClickListener(listener);
			// Stores the 0-based position that the listener reads back.
			img.setTag(i++);
			layoutColors.addView(img);
			// The swatch URL is the server image base followed by the item's colour picture path.
			String url=MData.imgUrl+item.prco_picUrl;
			 
			imgLoader.displayImage(url, img,options);
		}
		
		int border_wid_s=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
			       2, getResources().getDisplayMetrics());
		int border_color_s=getResources().getColor(R.color.yellow1);
		
		// The first swatch is highlighted to match the background, because both callers load
		// imgs.get(0) before building the swatches.
		selectColorView=(CircleImageView) layoutColors.getChildAt(0);
		selectColorView.setBorderWidth(border_wid_s);
		selectColorView.setBorderColor(border_color_s);
	}
	
	/**@描述  背景颜色选择对话框
	 */
	AlertDialog colorPicker=null;
	
	/**
	 * Produces round colour thumbnails for a list of style items and reuses convertView when one
	 * is given. Each getView call loads the image again for that position.
	 */
	class MenuAdapter extends BaseAdapter{
		List<StyleBean.Item> datas;
		DisplayImageOptions options=new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true).bitmapConfig(Config.RGB_565).build();
		
		public MenuAdapter(List<StyleBean.Item> datas) {
			this.datas=datas;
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
			if(convertView==null){
				img=new CircleImageView(DIYActivityBak.this);
				int border_width=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					       2, getResources().getDisplayMetrics());
				int size=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					       40, getResources().getDisplayMetrics());
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(size,size);
				img.setLayoutParams(params);
				 // Padding is in raw pixels, while size and border are converted from dp.
				 img.setPadding(10, 10, 10, 10);
				img.setBorderWidth(border_width);
				img.setBorderColor(getResources().getColor(R.color.blue1));
			}else{
				img=(CircleImageView) convertView;
			}
			
			StyleBean.Item item=datas.get(position);
			String url=MData.imgUrl+item.prco_picUrl;
			imgLoader.displayImage(url, img,options);
			return img;
		}
		
	}
	
	
	/**
	 * The same listener goes to every child of every row in the inflated layout. It reads the
	 * tapped view's ColorDrawable colour and applies it to layout_bg. The layout must be two
	 * levels deep with colour backgrounds, or the casts throw.
	 */
	private void showBgColorSelector(){
		//颜色选择绑定
				OnClickListener listener=new OnClickListener() {
					@Override
					public void onClick(View v) {
						colorPicker.dismiss();
						ColorDrawable draw=(ColorDrawable) v.getBackground();
						thisActivity.findViewById(R.id.layout_bg).setBackgroundColor(draw.getColor());
						
					}
				};
				
				ViewGroup dialogView = (ViewGroup) getLayoutInflater().inflate(R.layout.diy_dialog_bgcolor, null);
				int count=dialogView.getChildCount();	
				for(int i=0;i<count;i++){
					ViewGroup row=(ViewGroup) dialogView.getChildAt(i);
					int count2=row.getChildCount();
					for(int j=0;j<count2;j++){
						View view = row.getChildAt(j);
						view.setOnClickListener(listener);
					}
				}
				
				Builder bl=new AlertDialog.Builder(this);
				bl.setTitle("颜色选择器");
				bl.setView(dialogView);
				// Kept in a field so the listener can dismiss it.
				colorPicker=bl.create();
				colorPicker.show();
	}

	/**
	 * IModify callback from the canvas. Nothing is done on modify or on delete.
	 */
	@Override
	public void onModify(SingleTouchView view) {
	}

 
	@Override
	public void onDelete(SingleTouchView view) {
		
	}
	
	
	/**
	 * @描述 使用链接进行加载背景图片
	 */
	private void loadBgWithItem(final Item item){
		// Refuses while a load is running. Otherwise it records the item as selected right away,
		// before its image arrives.
		if(isBusy){
			Toast.makeText(thisActivity, "系统繁忙,请稍等...", Toast.LENGTH_SHORT).show();
		}else{
			this.selectItem=item;
			
			DisplayImageOptions optd = new DisplayImageOptions.Builder()
					.cacheOnDisk(true).cacheInMemory(true).build();
			String imgUrl = MData.imgUrl + item.prpi_pic;
			imgLoader.loadImage(imgUrl, optd, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
					// isBusy turns true when the loader reports the start, and every end callback
					// clears it again.
					isBusy=true;
				}

				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					Toast.makeText(thisActivity, "加载图片失败", Toast.LENGTH_SHORT).show();
					isBusy=false;
				}

				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					isBusy=false;
					if (loadedImage == null) {
						Toast.makeText(thisActivity, "加载图片失败!", Toast.LENGTH_SHORT).show();
					} else {
						
						// The item supplies the background zoom and offsets, and setOffset takes
						// offsety before offsetx.
						mView.setBGImage(loadedImage,item.prpi_zoom);
						mView.setOffset(item.offsety, item.offsetx);
					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					isBusy=false;
				}

			});
		}
	}

	
	/**
	 * @描述 请求服务器数据
	 */
	private void requestStyles(){
		
		// Requests the first page of the style list. The format fills in the interface code and
		// the page number.
		String url=MData.serverURL+String.format("?InterfaceCode=%d&PN=%d", 100105,1);
		
		JsonObjectRequest request = new JsonObjectRequest(url, null, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				boolean success=response.optBoolean("success");
				String message=response.optString("message");
				
				// A failed response shows the server's message. On success only the first style is
				// kept, and its details are fetched.
				if(!success){
					Toast.makeText(DIYActivityBak.this, message, Toast.LENGTH_SHORT).show();
				}
				else{
					JSONObject jo=response.optJSONObject("data");
					Gson gson=new Gson();
					PageBean bean=gson.fromJson(jo.toString(),PageBean.class);
					// The style list comes from the Details string inside data. An empty list
					// leaves currentStyleBean as it was.
					List<StyleBean> list =gson.fromJson(jo.optString("Details"),new TypeToken<List<StyleBean>>() {}.getType());
					if(list.size()>0){
						currentStyleBean=list.get(0);
						requestStyleDetail(currentStyleBean.prin_id);
					}
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(DIYActivityBak.this, error.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		
		mRequestQueue.add(request);
		
	}
	
	/**
	 * @描述 查询款式详情
	 * @param styleid 款式id
	 */
	private void requestStyleDetail(String styleid){
		
		String url=MData.serverURL+String.format("?InterfaceCode=%d&productid=%s", 100106,styleid);
		
		JsonObjectRequest request = new JsonObjectRequest(url, null, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				boolean success=response.optBoolean("success");
				String message=response.optString("message");
				
				if(!success){
					Toast.makeText(DIYActivityBak.this, message, Toast.LENGTH_SHORT).show();
				}
				else{
					// The data field holds the colour item array, which replaces the style's imgs.
					// Then the first item loads and the swatches are built, and any exception is
					// swallowed.
					List<StyleBean.Item> list =new Gson().fromJson(response.optString("data"),new TypeToken<List<StyleBean.Item>>() {}.getType());
					currentStyleBean.imgs=list;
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
				if(pro!=null)
				pro.dismiss();
				Toast.makeText(DIYActivityBak.this, error.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		
		mRequestQueue.add(request);
		
	}

	ProgressDialog pro ;
	/**
	 * Fetches the user record and sets isAdmin when isadmin equals 1. If the field is absent,
	 * optInt defaults it to 0.
	 */
	private void requestUserInfo(String userid){
		
		String url=MData.serverURL+String.format("?InterfaceCode=%d&userid=%s", 100114,userid);
		Log.e("request", url);
		
		JsonObjectRequest request = new JsonObjectRequest(url, null, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				boolean success=response.optBoolean("success");
				String message=response.optString("message");
				
				if(!success){
					Toast.makeText(DIYActivityBak.this, message, Toast.LENGTH_SHORT).show();
				}
				else{
					JSONObject jo=response.optJSONObject("data");
					int isadmin=jo.optInt("isadmin",0);
					isAdmin=isadmin==1?true:false;
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if(pro!=null)
				pro.dismiss();
				Toast.makeText(DIYActivityBak.this, error.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		
		mRequestQueue.add(request);
		
	}
}
