/*
 * Display strings for the two delivery types, express and EMS.
 */
package com.selmero.model;

/**
 * 发货类型
 */
public class DeliveryType 
{
	public static String EXPRESS = "快递";
	public static String EMS = "EMS";
}
