/*
 * Holds a frame made of an image size (wid, hei) and a box (x, y, w, h) inside that image. It maps
 * the box onto a view of another size by scaling the image to fit and centring it. cutRect gives
 * the box in image pixels, while computeRect and computeDIY give it in view pixels.
 */
package com.selmero.tshirtdiy;

import android.graphics.Rect;

/**
 * 边框类
 * 由两个矩形组成，一个为效果图宽高及边框(分层图)的布局，一个为控件宽高及边框(服装分层截图)的布局
 */
public class DiyBean {
    public int wid;
    public int hei;
    public int x;
    public int y;
    public int w;
    public int h;

    /**
     * @param wid  效果图宽
     * @param hei  效果图高
     * @param x    边界的x
     * @param y    边界的y
     * @param w    边界宽
     * @param h    边界高
     */
    public DiyBean(int wid, int hei, int x, int y, int w, int h) {
        this.wid = wid;
        this.hei = hei;
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    /**
     * 根据diy配置,计算在原图上裁剪的边界
     */
    public Rect cutRect() {
        // Rect takes right and bottom edges, so x=50 with w=100 gives left 50 and right 150.
        return new Rect(x, y, x + w, y + h);
    }

    /**
     * @param screenW diy控件宽
     * @param screenH diy控件高
     * @return :diy控件上绘图的矩形（已配置的边框）
     */
    public Rect computeRect(int screenW, int screenH) {
        /*
         * 根据屏幕宽高和android中的rect规则，计算在image view中要绘图的矩形
         * y=scalex*x+offset_x;
         */
        float scalex = (float) screenW / wid;
        float scaley = (float) screenH / hei;
        // The smaller ratio makes the whole image fit, and the offsets centre it. An image of
        // 400x500 in an 800x800 view gives a scale of 1.6, offsetX 80 and offsetY 0, so the box
        // 50,100,100,200 maps to 160,160,320,480.
        float scale = Math.min(scalex, scaley);
        int offsetX = (int) ((screenW - wid * scale) / 2.0F);
        int offsetY = (int) ((screenH - hei * scale) / 2.0F);

        int l = (int)(x * scale + offsetX);
        int t = (int)(y * scale + offsetY);
        int r = (int)(l + w * scale);
        int b = (int)(t + h * scale);

        return new Rect(l, t, r, b);
    }

    public DiyBean computeDIY(int screenW, int screenH) {

        float scalex = (float) screenW / wid;
        float scaley = (float) screenH / hei;
        float scale = Math.min(scalex, scaley);

        int offsetX = (int) ((screenW - wid * scale) / 2.0F);
        int offsetY = (int) ((screenH - hei * scale) / 2.0F);

        int l = (int)(x * scale + offsetX);
        int t = (int)(y * scale + offsetY);
        int r = (int)(l + this.w * scale);
        int b = (int)(t + this.h * scale);

        int w = (int)(wid * scale);
        int h = (int)(hei * scale);

        // Uses the same maths but returns a DiyBean. Its size is the scaled image (640x800 in that
        // example) and its box is in view pixels.
        return new DiyBean(w, h, l, t, r - l, b - t);
    }

}
