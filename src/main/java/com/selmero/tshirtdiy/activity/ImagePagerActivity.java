/*
 * Full-screen pager for post images. The static starter copies the URL list and the start position
 * into the Intent, and onCreate reads them back. It builds a ViewPager whose adapter creates one
 * zoomable PhotoView per page, loaded through the shared Volley ImageLoader. A "n/total" indicator
 * follows the selected page, and tapping any image finishes the screen.
 */
package com.selmero.tshirtdiy.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.selmero.tshirtdiy.R;
import com.selmero.utils.VolleySingleton;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * 帖子图片大图浏览：左右滑动，从点击的那张开始
 */
public class ImagePagerActivity extends Activity {
	public static final String INTENT_IMGURLS = "imgurls";
	public static final String INTENT_POSITION = "position";

	private ViewPager viewPager;
	private TextView indicatorView;
	private List<String> imgUrls;

	/**
	 * imgUrls is copied into an ArrayList because putStringArrayListExtra only accepts that type.
	 */
	public static void startImagePagerActivity(Context context,
			List<String> imgUrls, int position, ImageSize imageSize) {
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.putStringArrayListExtra(INTENT_IMGURLS, new ArrayList<String>(
				imgUrls));
		intent.putExtra(INTENT_POSITION, position);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_pager_layout);
		imgUrls = getIntent().getStringArrayListExtra(INTENT_IMGURLS);
		// A missing position extra falls back to the first page.
		int position = getIntent().getIntExtra(INTENT_POSITION, 0);
		viewPager = (ViewPager) findViewById(R.id.image_pager);
		indicatorView = (TextView) findViewById(R.id.image_pager_indicator);
		viewPager.setAdapter(new ImageAdapter());
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
		// The listener is attached before setCurrentItem. The explicit showIndicator call after it
		// covers position 0, where the current item does not change and no onPageSelected is sent.
		viewPager.setCurrentItem(position);
		showIndicator(position);
	}

	private void showIndicator(int position) {
		// The page number is shown 1-based: position 2 with 5 URLs reads "3/5".
		indicatorView.setText((position + 1) + "/" + imgUrls.size());
	}

	private class ImageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// A missing URL extra gives an empty pager instead of a failure.
			return imgUrls == null ? 0 : imgUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so an identity comparison
			// is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(ImagePagerActivity.this);
			photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The listener shows item_image_empty while the image loads and item_image_fail if
			// loading fails.
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(
					photoView, R.drawable.item_image_empty,
					R.drawable.item_image_fail);
			VolleySingleton.getInstance().getImageLoader()
					.get(imgUrls.get(position), listener);
			// 点击图片关闭
			photoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			// The page must be added to the container here; destroyItem removes the same view when
			// the pager drops the page.
			container.addView(photoView);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/**
	 * 点击的小图的大小
	 */
	public static class ImageSize {
		private int width;
		private int height;

		public ImageSize(int width, int height) {
			this.width = width;
			this.height = height;
		}
	}
}
