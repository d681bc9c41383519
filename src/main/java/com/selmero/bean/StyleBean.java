/*
 * Holds a garment style and its layered pictures or text, converting to and from JSON. init reads
 * name, price, img and the imgs array into Item objects. toJsonObj writes those same fields back.
 * The prin_ and prpi_ fields are neither read nor written by either method.
 */
package com.selmero.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StyleBean implements Serializable{
	private static final long serialVersionUID = 1L;
	public String name;// 款式名称
	public float price;
	public String img;// 款式图片
	public List<StyleBean.Item> imgs;// 款式包含的精灵图片
	
	public String prin_id;//款式id
	
	public String prin_name;
	public float prin_price1;
	public String prin_picUrl;
	public String prin_typeId;
	public String prin_title;
	public float prin_price2;


	/**
	 * Item is an inner, non-static class, so it must be created from a StyleBean, as init does.
	 * Serializing an Item also serializes its outer bean.
	 */
	public class Item implements Serializable {
		private static final long serialVersionUID = 1L;
		public String name;
		public int type = 0;// 图片类型,0 图片，1为文字
		public String img;// 图片链接
		public int offsetx;// 相对于左上角偏移像素
		public int offsety;// 相对于左上角偏移像素
		
		public String prpi_id;
		public String prpi_pic;
		public String prpi_colorid;
		public String prpi_frontpic;
		public String prpi_where;
		public float prpi_zoom = 1.0f;
		public String prpi_productId;//所属商品基本信息表prin_id
		
		public String prco_name;
		public String prco_picUrl;//颜色图片
		public String prty_name;
		public String prin_typeId;
		public String prin_title;
	}

	public boolean init(String info) {
		boolean re = false;
		try {
			JSONObject jo = new JSONObject(info);
			this.name = jo.optString("name");
			// optDouble yields NaN when "price" is missing, so price becomes NaN rather than 0.
			this.price = (float) jo.optDouble("price");
			this.img = jo.optString("img");
			this.imgs = new ArrayList<StyleBean.Item>();

			// A missing "imgs" leaves ja null and ja.length() throws. The catch then makes init
			// return false, with name, price and img already set and imgs empty.
			JSONArray ja = jo.optJSONArray("imgs");
			int c = ja.length();
			for (int i = 0; i < c; i++) {
				// A non-object element gives a null tmp. The resulting exception returns false and
				// keeps only the items parsed before it.
				JSONObject tmp = ja.optJSONObject(i);
				StyleBean.Item item = new Item();
				item.name = tmp.optString("name");
				// A missing "type" gives 0, the picture type.
				item.type = tmp.optInt("type");
				item.img = tmp.optString("img");
				item.offsetx = tmp.optInt("offsetx", 0);
				item.offsety = tmp.optInt("offsety", 0);
				this.imgs.add(item);
			}
			re = true;
		} catch (Exception e) {

		}
		return re;
	}
	
	public JSONObject toJsonObj() {
		JSONObject temJson=null;
		try {
			JSONObject re = new JSONObject();
			re.put("name", this.name);
			// The float is widened to double, so 0.1f is written as 0.10000000149011612. A NaN
			// price makes put throw, and the method returns null.
			re.put("price", this.price);
			re.put("img", this.img);
			JSONArray ja = new JSONArray();
			// Each item is written with the fields init reads back: name, type, img and its offsets.
			for (StyleBean.Item item : this.imgs) {
				JSONObject tmp = new JSONObject();
				
				tmp.put("name", item.name);
				tmp.put("type", item.type);
				tmp.put("img", item.img);
				tmp.put("offsetx", item.offsetx);
				tmp.put("offsety", item.offsety);
				ja.put(tmp);
			}
			re.put("imgs", ja);
			temJson=re;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return temJson;
	}
}
