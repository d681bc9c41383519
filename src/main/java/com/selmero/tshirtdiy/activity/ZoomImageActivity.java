/*
 * Shows one image from the "big_image_url" intent extra in a zoomable PhotoView. The image is
 * loaded through the shared Volley ImageLoader with placeholder and failure drawables. The
 * hardware back key sets RESULT_OK before closing; the on-screen back button closes without
 * setting a result.
 */
package com.selmero.tshirtdiy.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.ImageLoader;
import com.selmero.tshirtdiy.R;
import com.selmero.utils.VolleySingleton;

import uk.co.senab.photoview.PhotoView;

public class ZoomImageActivity extends Activity implements View.OnClickListener {
    private RelativeLayout backView;
    private PhotoView photoView;
    private String imageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_zoom_image_layout);
        imageUrl = getIntent().getStringExtra("big_image_url");
        initView();
    }

    private void initView() {
        backView = (RelativeLayout) findViewById(R.id.zoom_img_by_top_back_btn);
        backView.setOnClickListener(this);
        photoView = (PhotoView) findViewById(R.id.zoom_image_view);
        ImageLoader imageLoader = VolleySingleton
                .getInstance()
                .getImageLoader();
        // FIT_XY stretches the bitmap to the view's bounds without keeping its aspect ratio.
        photoView.setScaleType(ImageView.ScaleType.FIT_XY);
        // item_image_empty is shown while the image loads, and item_image_fail if the request
        // fails.
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(photoView, R.drawable
                .item_image_empty, R.drawable.item_image_fail);
        imageLoader.get(imageUrl, listener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Only the hardware back key reports RESULT_OK; other keys get no handling in this
                // switch.
                setResult(RESULT_OK);
                finish();
                break;
        }
        return super.onKeyUp(keyCode, event);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.zoom_img_by_top_back_btn:
                // Closing from this view leaves the result unset, so the caller sees the default
                // RESULT_CANCELED.
                finish();
                break;
        }
    }
}
