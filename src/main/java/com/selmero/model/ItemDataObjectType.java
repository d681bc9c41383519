/*
 * Integer codes for ItemDataObject row kinds, numbered 0 to 3.
 */
package com.selmero.model;

/**
 * ItemDataObject固定行为类型
 *
 */
public class ItemDataObjectType {
    /** 商品 */
    public static int ITEM = 0;

    /** H5或search页面跳转 */
    public static int H5_OR_SEARCH = 1;


    public static int UPDATE_TIME = 3;

    public static int CUSTOM = 2;
}
