/*
 * Maps a GPUImage filter class's simple name to a configured instance by comparing the name with
 * each supported class in turn. A name that matches none, including null, gives a plain
 * GPUImageFilter, which passes the image through unchanged. Most filters keep the library's
 * defaults; several get fixed parameters here. The lookup filter also uses the context to read its
 * table image from the assets.
 */
package com.selmero.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.PointF;

import java.io.IOException;

import jp.co.cyberagent.android.gpuimage.GPUImageBoxBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageBulgeDistortionFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageCGAColorspaceFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageKuwaharaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLaplacianFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLevelsFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSmoothToonFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSobelEdgeDetection;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToonFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

/**
 * GPUImage filters by their class' simple name, as the filter pictures of the mask screens are
 * named (GPUImageSepiaFilter.jpg -> GPUImageSepiaFilter). An unknown name gives the plain filter.
 */
public class GPUImageFilterTools {

	/**
	 * The literal's equals is called with name as its argument, so a null name is accepted. The
	 * context is used only in the lookup branch, so every other name also works with a null
	 * context.
	 */
	public static GPUImageFilter getFilterByClassName(Context context, String name) {
		if ("GPUImageBoxBlurFilter".equals(name))
			return new GPUImageBoxBlurFilter();
		if ("GPUImageBulgeDistortionFilter".equals(name))
			return new GPUImageBulgeDistortionFilter();
		if ("GPUImageCGAColorspaceFilter".equals(name))
			return new GPUImageCGAColorspaceFilter();
		if ("GPUImageColorInvertFilter".equals(name))
			return new GPUImageColorInvertFilter();
		// Contrast 2.0 pushes tones away from mid-grey twice as far as the neutral value of 1.0.
		if ("GPUImageContrastFilter".equals(name))
			return new GPUImageContrastFilter(2.0f);
		if ("GPUImageEmbossFilter".equals(name))
			return new GPUImageEmbossFilter();
		// Gamma 2.0 darkens mid-tones: a channel value of 0.5 becomes 0.25.
		if ("GPUImageGammaFilter".equals(name))
			return new GPUImageGammaFilter(2.0f);
		if ("GPUImageGrayscaleFilter".equals(name))
			return new GPUImageGrayscaleFilter();
		// Rotates the hue by 90 degrees.
		if ("GPUImageHueFilter".equals(name))
			return new GPUImageHueFilter(90.0f);
		if ("GPUImageKuwaharaFilter".equals(name))
			return new GPUImageKuwaharaFilter();
		if ("GPUImageLaplacianFilter".equals(name))
			return new GPUImageLaplacianFilter();
		if ("GPUImageLevelsFilter".equals(name)) {
			GPUImageLevelsFilter levels = new GPUImageLevelsFilter();
			// Sets the lower input level to 0, the mid-tone value to 3.0 and the upper level to 1,
			// for all three colour channels.
			levels.setMin(0.0f, 3.0f, 1.0f);
			return levels;
		}
		if ("GPUImageLookupFilter".equals(name)) {
			GPUImageLookupFilter lookup = new GPUImageLookupFilter();
			try {
				// The lookup table image is read from the assets. If opening it fails, the error
				// is logged and the filter is returned with no table set.
				lookup.setBitmap(BitmapFactory.decodeStream(context.getAssets().open("gpuimage/GPUImageLookupFilter.jpg")));
			} catch (IOException e) {
				e.printStackTrace();
			}
			return lookup;
		}
		if ("GPUImageMonochromeFilter".equals(name))
			return new GPUImageMonochromeFilter(1.0f, new float[] { 0.6f, 0.45f, 0.3f, 1.0f });
		if ("GPUImageSepiaFilter".equals(name))
			return new GPUImageSepiaFilter();
		// Sharpness 2.0; a value of 0 would leave the image unchanged.
		if ("GPUImageSharpenFilter".equals(name))
			return new GPUImageSharpenFilter(2.0f);
		if ("GPUImageSketchFilter".equals(name))
			return new GPUImageSketchFilter();
		if ("GPUImageSmoothToonFilter".equals(name))
			return new GPUImageSmoothToonFilter();
		if ("GPUImageSobelEdgeDetection".equals(name))
			return new GPUImageSobelEdgeDetection();
		if ("GPUImageToneCurveFilter".equals(name)) {
			GPUImageToneCurveFilter curve = new GPUImageToneCurveFilter();
			// The three control points lift the middle of the curve: an input of 0.5 comes out as
			// 0.7, while black and white stay fixed.
			curve.setRgbCompositeControlPoints(new PointF[] { new PointF(0.0f, 0.0f),
					new PointF(0.5f, 0.7f), new PointF(1.0f, 1.0f) });
			return curve;
		}
		if ("GPUImageToonFilter".equals(name))
			return new GPUImageToonFilter();
		if ("GPUImageVignetteFilter".equals(name))
			return new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[] { 0.0f, 0.0f, 0.0f }, 0.3f, 0.75f);
		// Fallback for any name not listed above.
		return new GPUImageFilter();
	}
}
