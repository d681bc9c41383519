/*
 * An EditText that, after normal drawing, strokes an opaque blue line along the bottom pixel row,
 * from x 0 to width-1 at y height-1, so the line stays inside the view's bounds.
 */
package com.selmero.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

public class LineEditText extends EditText {
   private Paint mPaint;
   public LineEditText(Context context,AttributeSet attrs) {
      super(context,attrs);
      mPaint = new Paint();
      mPaint.setStyle(Paint.Style.STROKE);
      mPaint.setColor(0xFF0000FF);
   }
   @Override
   public void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      canvas.drawLine(0, this.getHeight()-1,this.getWidth()-1, this.getHeight()-1, mPaint);
   }
}
