/*
 * Serializable brand record; an iId of -1 and null strings mean unset.
 */
package com.selmero.model;

import java.io.Serializable;

public class BrandVo implements Serializable{
	public  int    iId       =    -1   ;
	public  String sName     =    null ;
	public  String sIcon     =    null ;

}
