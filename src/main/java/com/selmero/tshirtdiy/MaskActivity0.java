/*
 * Lets the user frame a picture with a mask image from assets, optionally after running a GPUImage
 * filter on it. The source bitmap comes either from the static DIYActivity.tmpBitmap0 or from a
 * file path in the "data" extra, downsampled to about 1000 px. Three bitmaps are chained:
 * srcBitmap is filtered into filterBitmap, and filterBitmap is masked into resBitmap, which is
 * shown in mImg. Picking a filter rebuilds filterBitmap and then redoes the mask, while picking a
 * mask only redoes the masking step, so the two choices combine. Confirming hands resBitmap back
 * through DIYActivity.tmpBitmap0 with RESULT_OK.
 */
package com.selmero.tshirtdiy;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selmero.utils.GPUImageFilterTools;

import java.io.File;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * @Description:             边框与滤镜选择
 */
public class MaskActivity0 extends Activity implements View.OnClickListener {
	/**
	 * gridView lists the mask frames from assets/mask, and gridView2 lists the filter previews
	 * from assets/gpuimage.
	 */
	GridView  gridView,gridView2;
	
	/**
	 * Asset path of the mask in use; it starts as "mask/mask_0.jpg" and each mask click replaces
	 * it.
	 */
	String maskImgStr;
	ImageView mImg;
	/**
	 * Both panels are shown or hidden together by tapping mImg.
	 */
	View view_filter,view_mask;
	
	/**
	 * Only used to check that the path from the "data" extra exists.
	 */
	File tmpFile;
	
	/*原图*/
	Bitmap srcBitmap;
	/*滤镜后的图片*/
	Bitmap filterBitmap;
	/*结果图*/
	Bitmap resBitmap;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mask);
		((TextView)findViewById(R.id.tv_title)).setText("边框选择");
		/*初始化控件*/
		mImg = (ImageView)findViewById(R.id.img1);
		mImg.setOnClickListener(this);
		view_mask = findViewById(R.id.layout_mask);
		view_filter = findViewById(R.id.layout_filter);
		
		/*边框预览*/
		GridAdapter ada = new GridAdapter();
		gridView = (GridView)findViewById(R.id.gridView1);
		gridView.setAdapter(ada);
		
		// Each item is 80dp converted to pixels, and the grid width is the item count times the
		// item plus a 10 px gap, less one gap. At a density of 2.0, itemWidth is 160, so 19 masks
		// give (160+10)*19-10 = 3220 px. Setting numColumns to the item count keeps every item in
		// a single row.
		float itemWidth = (int)TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					(int)(itemWidth+10)*ada.getCount()-10,
					(int)itemWidth);
		
		gridView.setLayoutParams(params);
		gridView.setStretchMode(GridView.NO_STRETCH);
		gridView.setNumColumns(ada.getCount());
		gridView.setHorizontalSpacing(10);
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item is an asset path such as "mask/mask_3.jpg"; only the masking step is
				// redone on the current filterBitmap, so the chosen filter is kept.
				maskImgStr = (String) parent.getItemAtPosition(position);
				maskBitmapWithAssetsImg();
			}
		});

		/*滤镜预览*/
		GPUImgAdapter ada2 = new GPUImgAdapter();
		gridView2 = (GridView)findViewById(R.id.gridView2);
		gridView2.setAdapter(ada2);
		
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
					(int)(itemWidth+10)*ada2.getCount()-10,
					(int)itemWidth);
		
		gridView2.setLayoutParams(params2);
		gridView2.setStretchMode(GridView.NO_STRETCH);
		gridView2.setNumColumns(ada2.getCount());
		gridView2.setHorizontalSpacing(10);
		
		gridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Cuts the name at the first dot, so "GPUImageSepiaFilter.jpg" becomes
				// "GPUImageSepiaFilter", the name given to
				// GPUImageFilterTools.getFilterByClassName, and "default.jpg" becomes "default".
				String str = (String) parent.getItemAtPosition(position);
				int end = str.indexOf(".");
				str = str.substring(0, end);
				
				/*释放一下内存*/
				if( filterBitmap != null && !filterBitmap.isRecycled() ) filterBitmap.recycle();
				
				if( str.equals("default") ) {
					// With no filter set, GPUImage renders srcBitmap as it is, giving a fresh
					// unfiltered bitmap to mask.
					GPUImage gpuimg = new GPUImage(MaskActivity0.this);
					gpuimg.setImage(srcBitmap);
					filterBitmap = gpuimg.getBitmapWithFilterApplied();
				}
				else {
					GPUImageFilter filter =  GPUImageFilterTools.getFilterByClassName(MaskActivity0.this, str);
					GPUImage gpuimg = new GPUImage(MaskActivity0.this);
					gpuimg.setFilter(filter);
					gpuimg.setImage(srcBitmap);
					filterBitmap = gpuimg.getBitmapWithFilterApplied();
					// On a null result the toast is shown and masking is skipped.
					if( filterBitmap == null ) {
						Toast.makeText(MaskActivity0.this, "滤镜为完成", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				// Re-applies the current mask to the new filterBitmap, so the mask choice survives
				// a filter change.
				maskBitmapWithAssetsImg();
			}
		});
		
		
		maskImgStr = "mask/mask_0.jpg";
		/*未传入图片路径时，使用DIYActivity中的临时图片*/
		String path = getIntent().getStringExtra("data");
		// Without a path, the bitmap is taken over from the static field, which is cleared so that
		// this activity owns it and recycles it in onDestroy.
		if( path == null ) {
			srcBitmap = DIYActivity.tmpBitmap0;
			DIYActivity.tmpBitmap0 = null;
			
			Bitmap maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mask_1);
			GPUImage gimg = new GPUImage(this);
			gimg.setImage(srcBitmap);
			// The first filterBitmap is the unfiltered render of srcBitmap, which is then masked
			// with mask_0 to show an initial result.
			filterBitmap = gimg.getBitmapWithFilterApplied();
			maskBitmapWithAssetsImg();
			return;
		}
		/*传入图片路径时，从文件加载*/
		else {
			tmpFile = new File(path);
			Log.i("mask", "path:"+path);
			if( !tmpFile.exists() ) {
				Toast.makeText(getApplicationContext(), "没有发现图片", Toast.LENGTH_SHORT).show();
				finish();
			}
			else {
				/*根据图片尺寸与目标尺寸的比例，采样加载图片*/
				BitmapFactory.Options op = new BitmapFactory.Options();
				// The first pass only fills op.outWidth and op.outHeight and decodes no pixels.
				op.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, op);
				
				/*原图宽高*/
				int imgW = op.outWidth;
				int imgH = op.outHeight;
				
				/*目标宽高*/
				int targetWid ;
				int targetHei ;
				targetWid = 1000;
				targetHei = 1000;
				
				// The sample size is the larger of the rounded width and height ratios to 1000. A
				// 2400x1800 image gives round(2.4)=2 and round(1.8)=2, so inSampleSize is 2; a
				// 600x400 image gives 1 and 0, so 1.
				int ratioW = Math.round(imgW/(float)targetWid);
				int ratioH = Math.round(imgH/(float)targetHei);
				
				int ra = Math.max(ratioW, ratioH);
				op.inJustDecodeBounds = false;
				op.inSampleSize = ra;
				// The second decode, with inJustDecodeBounds now false, loads the pixels at the
				// reduced size.
				srcBitmap = BitmapFactory.decodeFile(path, op);
				
				/*加载边框与原图合成*/
				GPUImage gimg = new GPUImage(this);
				gimg.setImage(srcBitmap);
				filterBitmap = gimg.getBitmapWithFilterApplied();
				maskBitmapWithAssetsImg();
			}
		}
	
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds a confirm action with id 1, always shown in the action bar; onOptionsItemSelected
		// matches on that id.
		menu.add(0, 1, 0, "确定").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if( item.getItemId() == 1 ) {
			// Nothing happens until a result exists; the result bitmap is passed through the
			// static field, not through the intent.
			if( resBitmap != null ) {
				DIYActivity.tmpBitmap0 = resBitmap;
				setResult(RESULT_OK);
				finish();
			}
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	
	
	
	/**
	 * @Description: 用加载的模版给图片加边框
	 * @param bmp_image  原图
	 * @param bmp_mask   模版
	 * @return 加边框后的图片，模版为空时返回原图
	 */
	private Bitmap maskBitmap(Bitmap bmp_image,Bitmap bmp_mask) {
		if( bmp_mask != null ) {
			int w = bmp_image.getWidth(),h = bmp_image.getHeight();
			// A new ARGB_8888 bitmap receives the result, so the pixels of bmp_image are not
			// changed.
			Bitmap resBitmap = Bitmap.createBitmap(bmp_image.getWidth(), bmp_image.getHeight(), Bitmap.Config.ARGB_8888);
			
			// The mask is stretched to exactly the image size, so both pixel arrays line up index
			// by index.
			Bitmap scaledMask = Bitmap.createScaledBitmap(bmp_mask, bmp_image.getWidth(), bmp_image.getHeight(), false);
			int [] imagePixels = new int[w*h];
			int [] maskPixels = new int[w*h];
			
			/*获取原图像素*/
			bmp_image.getPixels(imagePixels, 0, w, 0, 0, w, h);
			/*获取mask像素*/
			scaledMask.getPixels(maskPixels, 0, w, 0, 0, w, h);
			
			// For each pixel, opaque black in the mask clears the image pixel to fully
			// transparent, and opaque white or transparent white keeps it unchanged.
			for( int i = 0; i< maskPixels.length; i++ ) {
				if( maskPixels[i] == 0XFF000000 )  {
					imagePixels[i] = 0;
				}
				else if( maskPixels[i] == 0XFFFFFFFF || maskPixels[i] == 0x00FFFFFF )
					;
				else  {
					// Any other mask colour uses its red channel as alpha: the shift moves red
					// into the alpha byte and the OR keeps all RGB bits. So mask 0xFF808080
					// becomes 0x80FFFFFF, and image 0xFF123456 becomes 0x80123456.
					maskPixels[i] = (maskPixels[i] << 8);
					maskPixels[i] |= 0x00FFFFFF;
					imagePixels[i] &= maskPixels[i];
				}
			}
			// The scaled mask is needed only for its pixels and is recycled here.
			scaledMask.recycle();
			resBitmap.setPixels(imagePixels,0 , w, 0, 0, w, h);
			bmp_image = resBitmap;
		}
		return bmp_image;
	}


	@Override
	public void onClick(View v) {
		switch ( v.getId()) {
		case R.id.img1:
			// Only the visibility of view_mask decides the toggle; view_filter just follows it.
			if( view_mask.getVisibility() == View.GONE ) {	
				view_mask.setVisibility(View.VISIBLE);
				view_filter.setVisibility(View.VISIBLE);
			}
			else {
				view_mask.setVisibility(View.GONE);
				view_filter.setVisibility(View.GONE);
			}
			break;
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_right:
			// Same hand-off as the confirm menu item.
			if( resBitmap != null ) {
				DIYActivity.tmpBitmap0 = resBitmap;
				setResult(RESULT_OK);
				finish();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 用资源目录中所选的边框处理滤镜后的图片
	 */
	private void maskBitmapWithAssetsImg() {
		// 先回收上一次的结果图
		if( resBitmap != null && !resBitmap.isRecycled() ) {
			resBitmap.recycle();
		}
		
		try {
			// The mask asset is decoded again from maskImgStr on every call; any exception while
			// opening or masking is logged and reported with a toast.
			Bitmap maskBitmap = BitmapFactory.decodeStream(getAssets().open(maskImgStr));
			resBitmap = maskBitmap(filterBitmap, maskBitmap);
			mImg.setImageBitmap(resBitmap);
		} catch (Exception e) {
			e.printStackTrace();
			// The old result is recycled already: the view and confirm no longer use it.
			resBitmap = null;
			mImg.setImageBitmap(null);
			Toast.makeText(this, "获取图片失败!", Toast.LENGTH_SHORT).show();
		}  
	}
	
	@Override
	protected void onDestroy() {

		super.onDestroy();
		// srcBitmap and filterBitmap are owned here; resBitmap is not recycled, since it may have
		// been handed to DIYActivity.tmpBitmap0.
		if( srcBitmap != null && !srcBitmap.isRecycled() )	
			srcBitmap.recycle();
		if( filterBitmap != null && !filterBitmap.isRecycled() )
		filterBitmap.recycle();
	}
	
	
	/*Grid 的相关配置*/
	/*边框选择适配器*/
	class GridAdapter extends BaseAdapter {
		/**
		 * These start as dp values and are converted to pixels in the constructor.
		 */
		int wid = 80,hei = 80;
		DisplayImageOptions options; 
		String [] imgs = null;
		String [] imgTitles = null;
		ImageLoader imgLoader;

		public GridAdapter() {
			options = new DisplayImageOptions.Builder()
						.showImageOnFail(R.drawable.img_faild)
						.showImageOnLoading(R.drawable.img_default)
						.cacheInMemory(true)
						.build();
			/*控件尺寸设置*/
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			wid = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, wid, metrics);
			hei = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, hei, metrics);
			imgs = getImgNames();
			imgTitles = getImgTitles();
			imgLoader = ImageLoader.getInstance();
		}
		
		/**
		 * Builds the 19 asset paths mask/mask_0.jpg to mask/mask_18.jpg. The count must match the
		 * 19 titles, since getView indexes both arrays by position.
		 */
		private String [] getImgNames() {
			int count = 19;
			imgs = new String[count];
			String name;
			for( int i = 0; i < count; i++ ) {
				name = String.format("mask/mask_%d.jpg", i);
				imgs[i] = name;
			}
			return imgs;
		}
		
		private String [] getImgTitles() {
			
			String [] titles = new String[]{"默认","边框1","边框2","边框3","多角星形","气泡","边框4","星形","蝴蝶","圆形",
											"圆角矩形","大熊1","圆角星形","四叶草","边框","五角星","大熊2","边框","边框"};
			return titles;
		}

		@Override
		public int getCount() {
			return  imgs.length;
		}

		@Override
		public Object getItem(int position) {
			return imgs[position];
		}

		@Override
		public long getItemId(int position) {
			// All items report id 0; the click handlers read the item by position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if( convertView == null ) {
				// A view is inflated only when none is given for reuse; its children are rebound
				// on every call.
				convertView = getLayoutInflater().inflate(R.layout.mask_itemview, null);
			}
			ImageView img1 = (ImageView)convertView.findViewById(R.id.img1);
			TextView tv1 = (TextView)convertView.findViewById(R.id.tv1);
			tv1.setText(imgTitles[position]);
			String uri = String.format("assets://%s", imgs[position]);
			imgLoader.displayImage(uri, img1, options);
			Log.i("gridview", ""+position);
			return convertView;
		}	
	}
	
	/*滤镜选择适配器*/
	class GPUImgAdapter extends BaseAdapter {
		int wid = 80,hei = 80;
		DisplayImageOptions options; 
		String [] imgs = null;
		String [] imgTitles = null;
		ImageLoader imgLoader;

		public GPUImgAdapter() {
			options = new DisplayImageOptions.Builder()
						.showImageOnFail(R.drawable.img_faild)
						.showImageOnLoading(R.drawable.img_default)
						.cacheInMemory(true)
						.build();
			/*控件尺寸设置*/
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			wid = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, wid, metrics);
			hei = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, hei, metrics);
			imgs = getImgNames();
			imgTitles = getImgTitles();
			imgLoader = ImageLoader.getInstance();
		}
		
		private String [] getImgNames() {
			// Each name, minus ".jpg", is a filter class name passed to GPUImageFilterTools,
			// except "default". The same file names are the preview images, and the 23 names must
			// stay in step with the 23 titles.
			String[] gpuimgs = new String [] { "default.jpg","GPUImageBoxBlurFilter.jpg",
					"GPUImageBulgeDistortionFilter.jpg", "GPUImageCGAColorspaceFilter.jpg",
					"GPUImageColorInvertFilter.jpg","GPUImageContrastFilter.jpg",
					"GPUImageEmbossFilter.jpg","GPUImageGammaFilter.jpg",
					"GPUImageGrayscaleFilter.jpg","GPUImageHueFilter.jpg",
					"GPUImageKuwaharaFilter.jpg","GPUImageLaplacianFilter.jpg",
					"GPUImageLevelsFilter.jpg","GPUImageLookupFilter.jpg",
					"GPUImageMonochromeFilter.jpg","GPUImageSepiaFilter.jpg",
					"GPUImageSharpenFilter.jpg","GPUImageSketchFilter.jpg",
					"GPUImageSmoothToonFilter.jpg","GPUImageSobelEdgeDetection.jpg",
					"GPUImageToneCurveFilter.jpg","GPUImageToonFilter.jpg",
					"GPUImageVignetteFilter.jpg"
					};

			return gpuimgs;
		}
		
		private String [] getImgTitles() {
			String[] gputitle = new String[]{"默认", "模糊", "鱼眼凸起", "色彩滤镜", "反色", "对比度", "浮雕效果", "伽马线",
					"灰度", "色度", "桑图滤波", "拉普拉斯锐化", "色阶", "色彩调整", "单色", "老相片", "锐化", "素描", "卡通效果(柔)", "漫画反色",
					"色调曲线", "卡通效果", "晕影"};
			return gputitle;
		}

		@Override
		public int getCount() {
			return  imgs.length;
		}

		@Override
		public Object getItem(int position) {
			return imgs[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if( convertView == null ) {
				convertView = getLayoutInflater().inflate(R.layout.mask_itemview, null);
			}
			ImageView img1 = (ImageView)convertView.findViewById(R.id.img1);
			TextView tv1 = (TextView)convertView.findViewById(R.id.tv1);
			tv1.setText(imgTitles[position]);
			String uri = String.format("assets://gpuimage/%s", imgs[position]);
			imgLoader.displayImage(uri, img1, options);
			return convertView;
		}	
	}
}
