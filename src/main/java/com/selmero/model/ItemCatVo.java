/*
 * Serializable item category with id, name, icon, search keyword and brands; brandsNum starts at
 * -1 and brandVos at null.
 */
package com.selmero.model;

import java.io.Serializable;
import java.util.List;

public class ItemCatVo implements Serializable{
    public  String  sId          =	null 		  ;         
    public	String	sName        =	null 		  ;     
    public	String	sIcon		 =	null 		  ;     
    public	String	sKeyword     =	null 		  ;  		
    public  int    	brandsNum    =	-1 			  ; 
    public	List<BrandVo> brandVos    =	null 	  ; 
}
