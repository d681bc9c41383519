/*
 * Hosts a drawing screen. onCreate builds a pen paint and an eraser paint and gives the pen to the
 * PaintView. The click handler switches between the two paints, undoes, and opens dialogs for
 * color, stroke size and mask-filter style. currentPaint tracks which paint the size dialog edits,
 * while color and style always change mPaint. On confirm, from either the toolbar button or the
 * menu item, the view's bitmap is cropped to the bounding box of its non-transparent pixels and
 * stored in DIYActivity.tmpBitmap0, and the activity finishes with RESULT_OK. Two static helpers
 * decode a Bitmap from bytes and read a whole stream into a byte array.
 */
package com.selmero.tshirtdiy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selmero.touchview.PaintView;
import com.selmero.widget.PointView;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class TuYaActivity extends Activity implements View.OnClickListener {
    /**
     * Built once in onCreate and swapped onto mPaint by the style dialog, together with mBlur;
     * choosing the third style sets the mask filter to null.
     */
    private MaskFilter mEmboss;
    private MaskFilter mBlur;
    /**
     * Eraser paint using the CLEAR transfer mode, so its strokes turn covered pixels fully
     * transparent, which the crop step then treats as empty.
     */
    private Paint clearPaint;
    Bitmap imageBitmap;


    PaintView paintView;
    int mColor = 0xFF0000;

    /**
     * Kept so that a swatch click can dismiss the open picker; it is reset to null afterwards.
     */
    AlertDialog colorPicker = null;
    AlertDialog sizePicker = null;
    /**
     * The paint the size dialog reads and changes; it points at either mPaint or clearPaint.
     */
    private Paint currentPaint=null;
    Bitmap bitmap;
    private Paint mPaint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_paint);

        ((TextView) findViewById(R.id.tv_title)).setText("涂鸦");
        paintView = (PaintView) findViewById(R.id.paintView1);

        float strokeWidth = 5;
        // Converts 5 dp to pixels and truncates to a whole number, e.g. 10 px at a density of 2.
        strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, strokeWidth, this.getResources().getDisplayMetrics());
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(strokeWidth);

        mEmboss = new EmbossMaskFilter(new float[] { 1, 1, 1 }, 0.4f, 6,
                3.5f);

        mBlur = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);

        currentPaint=mPaint;
        // Copied at this point, so the eraser inherits mPaint's stroke width, cap and
        // anti-aliasing but not the red color set below or any later mask filter.
        clearPaint = new Paint(mPaint);
        clearPaint.setAlpha(0);
        // 橡皮擦
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clearPaint.setAntiAlias(true);
        clearPaint.setStyle(Paint.Style.STROKE);
        clearPaint.setStrokeJoin(Paint.Join.ROUND);
        clearPaint.setStrokeCap(Paint.Cap.ROUND);

        mPaint.setColor(Color.RED);
        // The pen is the starting tool; currentPaint already points at it.
        paintView.setPaint(mPaint);
        mColor=Color.RED;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 0 is the value onOptionsItemSelected tests for before running the
        // crop-and-return step.
        menu.add(0, 0, 0, "确定").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id=item.getItemId();
        if(id==0){
            Bitmap bitmap = paintView.getBitmap();
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int x1 = -1, x2 = -1, y1 = -1, y2 = -1;
            // pix is row-major: the pixel at column c, row r sits at index r * width + c.
            int color, pix[] = new int[width * height];
            // 获得图片所有像素
            bitmap.getPixels(pix, 0, width, 0, 0, width, height);
            // Scans columns inward from both edges at once. Iteration i checks column i for x1 and
            // column width-1-i for x2, and stops once both columns hold a pixel whose alpha byte
            // (mask 0xff000000) is nonzero. For a 10-wide image with ink only in columns 3 to 6,
            // both bounds are found at i=3: x1=3 and x2=6.
            for (int i = 0; i < width; i++) {
                for (int j = 0; j < height; j++) {
                    if (x1 == -1 && (color = pix[j * width + i]) != 0 && ((~0x00ffffff) & color) != 0) {
                        x1 = i;
                    }
                    if (x2 == -1 && (color = pix[j * width + width - i - 1]) != 0 && ((~0x00ffffff) & color) != 0) {
                        x2 = width - i - 1;
                    }
                }
                if (x1 != -1 && x2 != -1) {
                    break;
                }
            }
            // Same two-sided scan over rows, storing the first and last rows that contain a
            // visible pixel in y1 and y2.
            for (int i = 0; i < height; i++) {
                for (int j = 0; j < width; j++) {
                    if (y1 == -1 && (color = pix[i * width + j]) != 0 && ((~0x00ffffff) & color) != 0) {
                        y1 = i;
                    }
                    if (y2 == -1 && (color = pix[(height - i - 1) * width + j]) != 0 && ((~0x00ffffff) & color) != 0) {
                        y2 = height - i - 1;
                    }
                }
                if (y1 != -1 && y2 != -1) {
                    break;
                }
            }
            // If any visible pixel exists, all four bounds get set, so testing x1 alone is enough
            // to catch a fully transparent bitmap.
            if (x1 == -1) {
                Toast.makeText(getApplicationContext(), "操作失败", Toast.LENGTH_SHORT).show();
            } else {
                // Bounds are inclusive, hence the +1: x1=3 and x2=6 give a width of 4.
                bitmap = Bitmap.createBitmap(bitmap, x1, y1, x2 - x1 + 1, y2 - y1 + 1);
                // The cropped bitmap is handed back through this static field, not through the
                // result Intent.
                DIYActivity.tmpBitmap0 = bitmap;
                setResult(RESULT_OK);
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public void colorChanged(int color) {
        mPaint.setColor(color);
    }

    public static final int ACTIVITY_GET_IMAGE = 0;
    /**
     * @param resultCode
     *            {@link Activity#RESULT_OK}
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK is ignored.
        if (resultCode != RESULT_OK) {
            return;
        }
        getContentResolver();
    }

    public static final String MIME_TYPE_IMAGE_JPEG = "image/jpeg";

    /**
     * 从byte数组获取Bitmap
     * @param bytes 数据源
     * @param opts Options
     * @return Bitmap
     */
    public static Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) {
        // Returns null when bytes is null; when opts is null, default decoding is used.
        if (bytes != null)
            if (opts != null) return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
            else return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        return null;
    }

    /**
     * 从一个InputStream读取Bytes，注意这会读取InputStream中所有的数据
     * @return bytes
     */
    public static byte[] getBytesFromInputStream(InputStream is, int bufsiz) throws IOException {
        byte[] bytes = null;
        byte[] buffer = new byte[4 * 1024];
        // The whole stream must fit in bufsiz bytes; a longer stream makes put throw a
        // BufferOverflowException.
        ByteBuffer bb = ByteBuffer.allocate(bufsiz);

        int sum = 0;
        int n;
        // Reads 4 KB chunks until end of stream. A read may return fewer bytes, so only the n
        // bytes actually read are copied. Closing the stream is left to the caller.
        while ((n = is.read(buffer)) != -1) {
            bb.put(buffer, 0, n);
            sum += n;
        }
        bytes = new byte[sum];
        // flip sets the limit to the bytes written and rewinds to 0, so get copies exactly sum
        // bytes, e.g. 10000 for a 10000-byte stream.
        bb.flip();
        bb.get(bytes, 0, sum);

        return bytes;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_left) {
            finish();
        } else if (id == R.id.btn_right) {
            // Same crop-and-return logic as the menu item in onOptionsItemSelected.
            Bitmap bitmap= paintView.getBitmap();
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int x1 = -1, x2 = -1, y1 = -1, y2 = -1;
            int color, pix[] = new int[width * height];
            // 获得图片所有像素
            bitmap.getPixels(pix, 0, width, 0, 0, width, height);
            for (int i = 0; i < width; i++) {
                for (int j = 0; j < height; j++) {
                    if (x1 == -1 && (color = pix[j * width + i]) != 0 && ((~0x00ffffff) & color) != 0) {
                        x1 = i;
                    }
                    if (x2 == -1 && (color = pix[j * width + width - i - 1]) != 0 && ((~0x00ffffff) & color) != 0) {
                        x2 = width - i - 1;
                    }
                }
                if (x1 != -1 && x2 != -1) {
                    break;
                }
            }
            for (int i = 0; i < height; i++) {
                for (int j = 0; j < width; j++) {
                    if (y1 == -1 && (color = pix[i * width + j]) != 0 && ((~0x00ffffff) & color) != 0) {
                        y1 = i;
                    }
                    if (y2 == -1 && (color = pix[(height - i - 1) * width + j]) != 0 && ((~0x00ffffff) & color) != 0) {
                        y2 = height - i - 1;
                    }
                }
                if (y1 != -1 && y2 != -1) {
                    break;
                }
            }
            if (x1 == -1) {
                Toast.makeText(getApplicationContext(), "操作失败", Toast.LENGTH_SHORT).show();
            } else {
                bitmap = Bitmap.createBitmap(bitmap, x1, y1, x2 - x1 + 1, y2 - y1 + 1);
                DIYActivity.tmpBitmap0 = bitmap;
                setResult(RESULT_OK);
                finish();
            }
        } else if (id == R.id.btn_undo) {
            paintView.undo();
        } else if (id == R.id.btn_paint) {
            // currentPaint follows the selected tool, so the size dialog edits that tool's width.
            currentPaint=mPaint;
            paintView.setPaint(mPaint);
        } else if (id == R.id.btn_xianpi) {
            currentPaint=clearPaint;
            paintView.setPaint(clearPaint);
        } else if (id == R.id.btn_color) {
            // Every grandchild of ll_content is wired to this listener, so its click lands in the
            // final else branch, which reads the swatch color.
            ViewGroup dialogView = (ViewGroup) getLayoutInflater().inflate(R.layout.dialog_color,null);
            ViewGroup content = (ViewGroup) dialogView.findViewById(R.id.ll_content);
            int count = content.getChildCount();

            for(int i = 0; i < count; i++){
                ViewGroup row = (ViewGroup) content.getChildAt(i);
                int count2 = row.getChildCount();
                for(int j = 0; j < count2; j++){
                    row.getChildAt(j).setOnClickListener(this);
                }

            }
            AlertDialog.Builder builder = new AlertDialog.Builder(TuYaActivity.this);
            builder.setTitle("颜色选择器");
            builder.setView(dialogView);
            colorPicker = builder.create();
            colorPicker.show();
        } else if (id == R.id.btn_size) {
            ViewGroup group = (ViewGroup) getLayoutInflater().inflate(R.layout.dialog_size, null);
            int max = 50;
            // Progress is the current stroke width as a percentage of 50 dp in pixels. For
            // example, a 10 px width with a 100 px maximum (density 2) gives progress 10.
            float maxValue = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, max, this.getResources().getDisplayMetrics());
            float progress = currentPaint.getStrokeWidth() * 100 / maxValue;
            final PointView pointView = (PointView) group.findViewById(R.id.pointView);
            // PointView is given half the stroke width as its radius.
            pointView.setRadius(currentPaint.getStrokeWidth() / 2);

            SeekBar seekBar=(SeekBar)group.findViewById(R.id.seekBar);
            seekBar.setProgress((int)progress);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Inverse of the mapping above: progress 10 with a 100 px maximum gives a 10
                    // px width, so the radius is 5.
                    float value =progress * maxValue/100;
                    pointView.setRadius(value / 2);
                }
            });

            AlertDialog.Builder build = new AlertDialog.Builder(TuYaActivity.this);
            build.setTitle("画笔大小");
            build.setView(group);
            build.setCancelable(true);
            build.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The width is applied only on confirm, to whichever paint was current when
                    // the dialog opened; cancelling leaves it unchanged.
                    currentPaint.setStrokeWidth(pointView.getRadius()*2);
                    paintView.setPaint(currentPaint);
                }
            });
            build.setNegativeButton("取消", null);
            sizePicker = build.create();
            sizePicker.show();
        } else if (id == R.id.btn_style) {

            // Item indexes 0, 1 and 2 map to emboss, blur and no mask filter in the handler below.
            final String[] strs = { "浮雕", "模糊", "正常" };
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("样式");
            builder.setItems(strs, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        mPaint.setMaskFilter(mEmboss);
                    } else if (which == 1) {
                        mPaint.setMaskFilter(mBlur);
                    } else if (which == 2) {
                        mPaint.setMaskFilter(null);
                    }
                    // The pen changes; the tool in use stays the current one.
                    paintView.setPaint(currentPaint);
                }
            });
            AlertDialog dd = builder.create();
            dd.show();
        } else {
            // 颜色选择器中的色块
            ColorDrawable draw = (ColorDrawable) v.getBackground();
            int color = draw.getColor();
            mColor = color;
            mPaint.setColor(color);
            paintView.setPaint(currentPaint);

            // Closes the picker after a single choice and clears the reference.
            if (colorPicker != null) {
                colorPicker.dismiss();
                colorPicker = null;
            }
        }
    }
}
