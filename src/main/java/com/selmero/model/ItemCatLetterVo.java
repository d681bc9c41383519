/*
 * Groups item categories under one letter, with the brand count defaulting to -1.
 */
package com.selmero.model;

import java.io.Serializable;
import java.util.List;

public class ItemCatLetterVo implements Serializable{
    public  int				iBrandNum     =	-1			;
    public  String    		letter        =	""			;
    public	List<ItemCatVo> itemCatVos    =	null 		;  
}
