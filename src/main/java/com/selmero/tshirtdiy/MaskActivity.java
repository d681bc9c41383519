/*
 * Lets the user pick a frame (mask) shape and a GPU image filter for a photo, then hands the
 * composited result back through DIYActivity's static tmpBitmap0 field. onCreate sizes a square
 * MaskView and loads the source photo, either from that static field or by downsampling a file
 * path passed as the "data" extra. It then starts LoadMaskImgTask, which fetches the mask list
 * from the server and fills the first grid through renderMaskImageView. Tapping a filter thumbnail
 * re-renders filterBitmap from the untouched srcBitmap, and tapping a mask thumbnail downloads
 * that mask and sets it on the view. The confirm button snapshots the view and finishes with
 * RESULT_OK, and onDestroy recycles the bitmaps this activity holds.
 */
package com.selmero.tshirtdiy;

import android.app.Activity;
import com.selmero.data.MData;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selmero.model.MaskDO;
import com.selmero.okhttp.OkHttpClientUtil;
import com.selmero.task.TaskWithLoading;
import com.selmero.utils.ActivityUtil;
import com.selmero.utils.GPUImageFilterTools;
import com.selmero.utils.JsonObjectConvertUtil;
import com.selmero.widget.MaskView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MaskActivity extends Activity implements View.OnClickListener{
    MaskView mImg;
    Bitmap resBitmap;
    /**
     * srcBitmap is the downsampled original and is never filtered in place, so every filter choice
     * starts from the same pixels instead of stacking. filterBitmap is the filtered copy currently
     * displayed, and it is recycled each time a new filter replaces it.
     */
    Bitmap srcBitmap;
    Bitmap filterBitmap;
    /**
     * view_mask and view_filter are the two thumbnail panels, which onClick shows or hides
     * together.
     */
    View view_mask;
    View view_filter;
    GridView gridView;
    GridView gridView2;
    /**
     * thisActivity is the context that the inner task and the listeners use to show messages.
     */
    private Activity thisActivity;
    File tmpFile;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mask);

        thisActivity=this;

        TextView tv_title=(TextView) findViewById(R.id.tv_title);
        tv_title.setText("边框选择");

        mImg=(MaskView) findViewById(R.id.img1);
        mImg.setOnClickListener(this);
        // The image area is square, with a side equal to the smaller of screen width minus 8 px
        // and screen height minus 520 px. For example, a 1080x1920 screen gives min(1072, 1400) =
        // 1072 px.
        int screenWidth= ((WindowManager)getApplicationContext().getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getWidth()-8;
        int screenHeight=((WindowManager)getApplicationContext().getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getHeight()-520;

        int mImgViewHeight = 0
                ;
        if(screenWidth>screenHeight){
            mImgViewHeight=screenHeight;
        }else
            mImgViewHeight=screenWidth;
        mImg.setLayoutParams(new LinearLayout.LayoutParams(mImgViewHeight,mImgViewHeight));
        view_mask=findViewById(R.id.layout_mask);
        view_filter=findViewById(R.id.layout_filter);
        gridView =(GridView)findViewById(R.id.gridView1);
        // This is the 80 dp thumbnail size in pixels, for example 240 px at density 3. It is
        // truncated to int and then kept as a float for the width arithmetic below.
        float itemWidth=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,80, getResources().getDisplayMetrics());

        // The task runs in the background, and the mask grid stays empty until its onPostExecute
        // calls renderMaskImageView.
        new LoadMaskImgTask(this,"加载...").execute();

        GPUImgAdapter ada2=new GPUImgAdapter();
        gridView2=(GridView)findViewById(R.id.gridView2);
        gridView2.setAdapter(ada2);
        // One column per item with fixed 10 px gaps gives a single horizontal row: width = (item +
        // gap) * count - gap. For example, (240 + 10) * 23 - 10 = 5740 px for the 23 filters at
        // density 3.
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams((int)((itemWidth+10)*ada2.getCount()-10),(int) itemWidth);
        gridView2.setLayoutParams(params2);
        gridView2.setStretchMode(GridView.NO_STRETCH);
        gridView2.setNumColumns(ada2.getCount());
        gridView2.setHorizontalSpacing(10);
        gridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items are asset file names, and the part before the first dot is the filter
                // class name, so GPUImageSepiaFilter.jpg gives GPUImageSepiaFilter.
                String str=(String)parent.getItemAtPosition(position);
                int end=str.indexOf(".");
                str=str.substring(0,end);
                // The previous filtered bitmap is recycled before it is replaced, so the view must
                // receive a new bitmap below before it next draws. There is none after a filter
                // that yielded nothing.
                if(filterBitmap!=null&&!filterBitmap.isRecycled())
                    filterBitmap.recycle();
                // The default entry runs GPUImage without setting a filter. This gives an
                // unfiltered copy of srcBitmap rather than srcBitmap itself, so recycling
                // filterBitmap later never touches the source.
                if(str.equals("default")){
                    GPUImage gpuimg=new GPUImage(MaskActivity.this);
                    gpuimg.setImage(srcBitmap);
                    filterBitmap=gpuimg.getBitmapWithFilterApplied();
                    mImg.setSrcImg(filterBitmap);
                }else {
                    GPUImageFilter filter=GPUImageFilterTools.getFilterByClassName(MaskActivity.this,str);
                    GPUImage gpuimg=new GPUImage(MaskActivity.this);
                    gpuimg.setFilter(filter);
                    gpuimg.setImage(srcBitmap);
                    filterBitmap=gpuimg.getBitmapWithFilterApplied();
                    // When the filter yields no bitmap, the user is told and the view shows an
                    // unfiltered copy instead of the recycled bitmap.
                    if(filterBitmap==null){
                        Toast.makeText(MaskActivity.this,"滤镜未完成",Toast.LENGTH_SHORT).show();
                        mImg.setSrcImg(filterBitmap=srcBitmap.copy(Bitmap.Config.ARGB_8888,false));
                    }else{
                        mImg.setSrcImg(filterBitmap);
                    }

                }
            }
        });

        try {
            // A built-in mask asset is shown first so the photo is framed before the server list
            // arrives. If the asset cannot be opened, the error is only logged and the view gets
            // no mask.
            Bitmap mask =BitmapFactory.decodeStream(getAssets().open("mask/mask_0.png"));
            mImg.setMaskImg(mask);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // The optional data extra is a file path. Without it, the photo comes from DIYActivity's
        // static tmpBitmap0.
        String path=getIntent().getStringExtra("data");

        if(path==null){
            srcBitmap= DIYActivity.tmpBitmap0;
            // The static reference is cleared once taken, so this activity becomes the bitmap's
            // only holder here and recycles it in onDestroy.
            DIYActivity.tmpBitmap0=null;
            // Running the bitmap through GPUImage with no filter gives filterBitmap its own copy
            // to display and later recycle.
            GPUImage gimg=new GPUImage(this);
            gimg.setImage(srcBitmap);
            filterBitmap=gimg.getBitmapWithFilterApplied();
            mImg.setSrcImg(filterBitmap);

        }else{
            tmpFile=new File(path);
            Log.i("mask","path:"+path);
            if(!tmpFile.exists()){
                Toast.makeText(getApplicationContext(),"没有发现图片",Toast.LENGTH_SHORT).show();
                this.finish();
            }else{
                // Downsample so the decoded image is roughly 1200x1200 at most
                BitmapFactory.Options op=new BitmapFactory.Options();
                // The first pass reads only the image bounds, not the pixels, so the sample size
                // can be chosen before any pixel memory is allocated.
                op.inJustDecodeBounds=true;
                BitmapFactory.decodeFile(path,op);
                int imgW=op.outWidth;
                int imgH=op.outHeight;
                int targetWid=1200;
                int targetHei=1200;
                // Each side is divided by 1200 and rounded to the nearest integer, and the larger
                // ratio wins. For example, 4000x3000 gives round(3.33) = 3 and round(2.5) = 3, so
                // inSampleSize is 3. Sides under 1800 px round to 0 or 1, and both decode at full
                // size.
                int ratioW=Math.round(1f*imgW/targetWid);
                int ratioH=Math.round(1f*imgH/targetHei);
                int ra=Math.max(ratioW,ratioH);
                op.inJustDecodeBounds=false;
                op.inSampleSize=ra;
                // The second pass decodes the pixels using the chosen sample size.
                srcBitmap=BitmapFactory.decodeFile(path,op);
                GPUImage gimg=new GPUImage(this);
                gimg.setImage(srcBitmap);
                filterBitmap=gimg.getBitmapWithFilterApplied();
                mImg.setSrcImg(filterBitmap);
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is the confirm action, which onOptionsItemSelected matches.
        menu.add(0, 1, 0, "确定").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==1){
            // Confirm returns the view as drawn, photo and mask combined, as btn_right does.
            mImg.setDrawingCacheEnabled(true);
            resBitmap=Bitmap.createBitmap(mImg.getDrawingCache());
            mImg.setDrawingCacheEnabled(false);
            if(resBitmap!=null){
                DIYActivity.tmpBitmap0=resBitmap;
                MaskActivity.this.setResult(RESULT_OK);
                MaskActivity.this.finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called from LoadMaskImgTask.onPostExecute on the UI thread with a non-empty list. It builds
     * the mask grid with the same single-row sizing as the filter grid, one 80 dp column per
     * MaskDO.
     */
    public void renderMaskImageView(List<MaskDO> maskDOs){
        GridAdapter ada=new GridAdapter();
        ada.setMaskDOList(maskDOs);
        gridView.setAdapter(ada);
        float itemWidth=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,80, getResources().getDisplayMetrics());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)((itemWidth+10)*ada.getCount()-10),(int) itemWidth);
        gridView.setLayoutParams(params);
        gridView.setStretchMode(GridView.NO_STRETCH);
        gridView.setNumColumns(ada.getCount());
        gridView.setHorizontalSpacing(10);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try{
                    GridView gv=(GridView)parent;
                    // The item is the MaskDO itself, because GridAdapter.getItem returns list
                    // entries.
                    final MaskDO maskDO=(MaskDO)gv.getItemAtPosition(position);
                    // The mask image is downloaded off the UI thread because network I/O on the
                    // main thread is not allowed. onPostExecute then applies the mask back on the
                    // UI thread.
                    new AsyncTask(){
                        @Override
                        protected void onPostExecute(Object o) {
                            super.onPostExecute(o);
                            final Bitmap bitmap=(Bitmap) o;
                            if(bitmap!=null){
                                mImg.setMaskImg(bitmap);
                            }
                        }

                        @Override
                        protected Object doInBackground(Object[] params) {
                            // Any failure while connecting or decoding is logged and yields null.
                            // onPostExecute ignores null, so the current mask stays.
                            Bitmap bitmap=null;
                            try{
                                URL imageURl=new URL(maskDO.getPicUrl());
                                URLConnection con=imageURl.openConnection();
                                con.connect();
                                InputStream in=con.getInputStream();
                                bitmap=BitmapFactory.decodeStream(in);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            return bitmap;
                        }
                    }.execute();
                }catch (Exception e){
                    e.printStackTrace();
                    ActivityUtil.show(thisActivity,e.getMessage());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img1:
                // Tapping the image toggles both thumbnail panels together, based on the mask
                // panel's current visibility.
                if(view_mask.getVisibility()== View.GONE){
                    view_mask.setVisibility(View.VISIBLE);
                    view_filter.setVisibility(View.VISIBLE);
                }else{
                    view_mask.setVisibility(View.GONE);
                    view_filter.setVisibility(View.GONE);
                }
                break;
            case R.id.btn_left:
                this.finish();
                break;
            case R.id.btn_right:
                // The drawing cache holds the view as drawn, with photo and mask combined. It is
                // copied before the cache is disabled, because disabling the cache releases the
                // cached bitmap.
                mImg.setDrawingCacheEnabled(true);
                DIYActivity.tmpBitmap0=Bitmap.createBitmap(mImg.getDrawingCache());
                mImg.setDrawingCacheEnabled(false);
                // The copy is handed back through the static tmpBitmap0 field together with
                // RESULT_OK.
                MaskActivity.this.setResult(RESULT_OK);
                MaskActivity.this.finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the source and filtered bitmaps are recycled here. The snapshot handed back through
        // tmpBitmap0 is a separate bitmap and stays usable. System.gc is only a hint to the
        // runtime.
        if(srcBitmap!=null && !srcBitmap.isRecycled())
            srcBitmap.recycle();
        if(filterBitmap!=null && !filterBitmap.isRecycled())
            filterBitmap.recycle();
        System.gc();
    }

    /**
     * Serves the fixed filter list. imgs holds asset thumbnail names whose base names are filter
     * class names, and imgTitles holds labels at the same indices. Both arrays must therefore stay
     * the same length (23 now) and in the same order.
     */
    class GPUImgAdapter extends BaseAdapter {
        int wid=80;
        int hei=80;
        /**
         * Shows a placeholder while loading and a failure image on error. It keeps decoded
         * thumbnails in memory, so scrolling back does not reload them.
         */
        DisplayImageOptions options=new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.img_faild)
                .showImageOnLoading(R.drawable.img_default)
                .cacheInMemory(true)
                .build();
        String [] imgs=null;
        String [] imgTitles=null;
        ImageLoader imgLoader;
        public GPUImgAdapter(){
            Resources resources=MaskActivity.this.getResources();
            DisplayMetrics dm=resources.getDisplayMetrics();
            wid=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,wid, dm);
            hei=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,hei, dm);
            imgs=getImgNames();
            imgTitles=getImgTitles();
            imgLoader= ImageLoader.getInstance();
        }

        private String[] getImgNames(){
            String[] gpuimgs={"default.jpg","GPUImageBoxBlurFilter.jpg","GPUImageBulgeDistortionFilter.jpg"
                    ,"GPUImageCGAColorspaceFilter.jpg","GPUImageColorInvertFilter.jpg","GPUImageContrastFilter.jpg"
                            ,"GPUImageEmbossFilter.jpg","GPUImageGammaFilter.jpg","GPUImageGrayscaleFilter.jpg"
                            ,"GPUImageHueFilter.jpg","GPUImageKuwaharaFilter.jpg", "GPUImageLaplacianFilter.jpg"
                            ,"GPUImageLevelsFilter.jpg","GPUImageLookupFilter.jpg","GPUImageMonochromeFilter.jpg"
                            ,"GPUImageSepiaFilter.jpg","GPUImageSharpenFilter.jpg","GPUImageSketchFilter.jpg"
                            ,"GPUImageSmoothToonFilter.jpg","GPUImageSobelEdgeDetection.jpg"
                            ,"GPUImageToneCurveFilter.jpg","GPUImageToonFilter.jpg","GPUImageVignetteFilter.jpg"
                    };
            return gpuimgs;
        }
        private String[] getImgTitles(){
            String[] gputitle={"默认","模糊","鱼眼凸起","色彩滤镜","反色"
                    ,"对比度","浮雕效果","伽马线","灰度","色度","桑图滤波","拉普拉斯锐化","色阶"
                    ,"色彩调整","单色","老相片","锐化","素描","卡通效果(柔)"
                    ,"漫画反色","色调曲线","卡通效果","晕影"};
            return gputitle;
        }

        @Override
        public int getCount() {
            return imgs.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the file name, which the grid's click listener turns into a filter class
            // name.
            return imgs[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView==null){
                // Rows are reused through convertView, so the image and title are set again for
                // the current position on every call.
                convertView=getLayoutInflater().inflate(R.layout.mask_itemview,null);
            }
            ImageView img1=(ImageView)convertView.findViewById(R.id.img1);
            TextView tv1=(TextView)convertView.findViewById(R.id.tv1);
            tv1.setText(imgTitles[position]);
            String uri=String.format("assets://gpuimage/%s",imgs[position]);
            imgLoader.displayImage(uri,img1,options);
            return convertView;
        }
    }

    /**
     * Backs the mask grid from the server-provided MaskDO list. Count, items and rows all come
     * from maskDOList, which starts empty until setMaskDOList is called.
     */
    class GridAdapter extends BaseAdapter {
        int wid=80;
        int hei=80;
        DisplayImageOptions options=new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.img_faild)
                .showImageOnLoading(R.drawable.img_default)
                .cacheInMemory(true)
                .build();
        String [] imgs=null;
        String [] imgTitles=null;
        List<MaskDO> maskDOList=new ArrayList<>();
        ImageLoader imgLoader;
        public GridAdapter(){
            Resources resources=MaskActivity.this.getResources();
            DisplayMetrics dm=resources.getDisplayMetrics();
            wid=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,wid, dm);
            hei=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,hei, dm);
            imgs=getImgNames();
            imgTitles=getImgTitles();

            imgLoader= ImageLoader.getInstance();
        }

        public void setMaskDOList(List<MaskDO> maskDOList){
            // Keeps a reference to the caller's list, and nothing calls notifyDataSetChanged. Set
            // the list before attaching the adapter, as renderMaskImageView does.
            this.maskDOList=maskDOList;
        }
        private String[] getImgNames(){
            int count=27;
            imgs=new String[count];
            for(int i=0;i<count;i++){
                String name=String.format("mask/mask_%d.png",i);
                imgs[i]=name;
            }
            return imgs;
        }
        private String[] getImgTitles(){
            String[] titles=new String[39];
            for(int i=0;i<27;i++){
                titles[i]="形状"+(i+1);
            }
            return titles;
        }

        @Override
        public int getCount() {
            return maskDOList.size();
        }

        @Override
        public Object getItem(int position) {
            return maskDOList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView==null){
                convertView=getLayoutInflater().inflate(R.layout.mask_itemview,null);
                // The title is hidden only when a row is first inflated. Reused rows were hidden
                // at that point too, so the label stays invisible even though its text is still
                // set below.
                convertView.findViewById(R.id.tv1).setVisibility(View.INVISIBLE);
            }
            ImageView img1=(ImageView)convertView.findViewById(R.id.img1);
            TextView tv1=(TextView)convertView.findViewById(R.id.tv1);
            final MaskDO maskDO=maskDOList.get(position);
            // Thumbnails load straight from each mask's picture URL with the same placeholder and
            // memory-cache options.
            String uri=maskDO.getPicUrl();
            tv1.setText(maskDO.getTitle());
            imgLoader.displayImage(uri,img1,options);

            return convertView;
        }
    }

    /**
     * Fetches the mask list in the background while TaskWithLoading shows its loading message,
     * then parses the response on the UI thread.
     */
    public class LoadMaskImgTask extends TaskWithLoading<Object, JSONObject,Object> {
        protected LoadMaskImgTask(Activity activity, String msg) {
            super(activity, msg);
        }

        @Override
        protected Object doInBackground(Object... params) {
            JSONObject response=null;
            // Any request failure is logged and returned as null, which onPostExecute reports as a
            // load failure.
            try{
                response= OkHttpClientUtil.doPost(MData.url + "filterpic/getFilterPic");
            }catch (Exception e){
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            JSONObject response= (JSONObject) o;
            if(response==null){
                ActivityUtil.show(thisActivity,"加载滤镜图片失败");
            }else{
                try {
                    // Only a response with code 200 is parsed. Any other code shows the server's
                    // msg field. A missing msg or malformed data throws JSONException, whose
                    // message is shown as a toast.
                    if(response.has("code") && response.getInt("code")==200){
                        List<MaskDO> maskDOs = new ArrayList<>();
                        JSONArray jsonArray = response.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            MaskDO maskDO = JsonObjectConvertUtil.parseJson2MaskDO(jsonObject);
                            maskDOs.add(maskDO);
                        }
                        // An empty data array leaves the mask grid without an adapter.
                        if(maskDOs.size()>0){
                            renderMaskImageView(maskDOs);
                        }
                    }else
                        ActivityUtil.show(thisActivity,response.getString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    ActivityUtil.showToast(thisActivity, e.getMessage());
                }
            }
        }
    }
}
