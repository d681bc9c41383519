/*
 * Draws its text one character at a time with its own paint, starting a new row at a newline or
 * when the next character would pass the available width, then sets its height to fit the rows
 * drawn. The constructor reads size, colour, padding and margins from custom attributes,
 * defaulting to 45, gray and 10, and takes the available width from the display, so the context
 * must be an Activity.
 */
package com.selmero.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewExt extends TextView{

	// 自定义xml文件里的命名空间  
    private final String namespace = "http://www.angellecho.com/";  
    // 获取xml文件里的text值  
    private String text;  
    // 获取xml文件里的textSize值  
    private float textSize;
    // 获取xml文件里的textColor值  
    private int textColor;
  // 获取xml文件里的paddingLeft值  
    private float paddingLeft;
    // 获取xml文件里的paddingRight值  
    private float paddingRight;
    // 获取xml文件里的marginLeft值  
    private float marginLeft;
    // 获取xml文件里的marginRight值  
    private float marginRight;
    // 画笔  
    private Paint paint = new Paint();
	/**
	 * Display width minus both paddings and both margins; with the defaults on a 1080-pixel
	 * display it is 1080 - 40 = 1040.
	 */
	private float textShowWidth;
	
	public TextViewExt(Context context, AttributeSet attrs) {
		super(context, attrs);
		text = attrs.getAttributeValue("http://schemas.android.com/apk/res/android","text");
		textSize = attrs.getAttributeIntValue(namespace, "textSize", 45); 
		textColor = attrs.getAttributeIntValue(namespace, "textColor", Color.GRAY); 
		paddingLeft = attrs.getAttributeIntValue(namespace, "paddingLeft", 10); 
		paddingRight = attrs.getAttributeIntValue(namespace, "paddingRight", 10); 
		marginLeft = attrs.getAttributeIntValue(namespace, "marginLeft", 10); 
		marginRight = attrs.getAttributeIntValue(namespace, "marginRight", 10); 
		paint.setTextSize(textSize);
		paint.setColor(textColor);
		paint.setAntiAlias(true);
		textShowWidth = ((Activity)context).getWindowManager().getDefaultDisplay().getWidth()-paddingLeft-paddingRight - marginLeft-marginRight;
	}
	/**
	 * The superclass is not called, so this drawing replaces the TextView's own text rendering.
	 */
	protected void onDraw(Canvas canvas){
		int row = 0;
		float drawedWidth = 0;
		text = getText().toString();
		if (text != null) {
			char[] textCharArray = text.toCharArray();
			float charW;
			// 逐字绘制，遇到换行符或超出可用宽度时换行
			for (int j = 0; j < textCharArray.length; j++) {
				charW = paint.measureText(textCharArray, j, 1);
				if (textCharArray[j] == '\n') {
					row++;
					drawedWidth = 0;
					continue;
				}
				// Wraps before drawing: with 1040 available, 1030 used and a 20-wide character,
				// only 10 remains, so the character starts row 1 at x 0.
				if (textShowWidth - drawedWidth < charW) {
					row++;
					drawedWidth = 0;
				}
				// Each row's baseline is textSize below the last, so row 0 sits at y 45 by
				// default; x is offset by the left padding only.
				canvas.drawText(textCharArray, j, 1, paddingLeft+drawedWidth, textSize * (row + 1), paint);
				drawedWidth += charW;
			}
			// Height is rows times textSize plus 5 px; with 3 rows at the default 45 that gives
			// 140. It is set only when it changes, so drawing does not ask for a new layout each time.
			if (getMaxHeight() != (row + 1) * (int)textSize+5) setHeight((row + 1) * (int)textSize+5);
		}
	}

}
