/*
 * Builds a new list of city items on each call, in alphabetical order of the Latin spelling passed
 * as the second argument. CityAdapter records each letter only at the first row where it appears.
 * So if the index key follows this spelling, each letter's cities must stay together, and the 68
 * cities give 19 sections, with no E, I, O, P, R, U or V.
 */
package com.selmero.constant;

import java.util.ArrayList;
import java.util.List;

import com.selmero.model.CityItem;
import com.selmero.widget.citylist.ContactItemInterface;

/**
 * The cities of the city list, in pinyin order (the order of the alphabetical index).
 */
public class CityData {

	public static List<ContactItemInterface> getSampleContactList() {
		List<ContactItemInterface> list = new ArrayList<ContactItemInterface>();
		// Each item gets the display name first and its Latin spelling second.
		list.add(new CityItem("安庆", "Anqing"));
		list.add(new CityItem("鞍山", "Anshan"));
		list.add(new CityItem("保定", "Baoding"));
		list.add(new CityItem("包头", "Baotou"));
		list.add(new CityItem("北京", "Beijing"));
		list.add(new CityItem("长春", "Changchun"));
		list.add(new CityItem("长沙", "Changsha"));
		list.add(new CityItem("常州", "Changzhou"));
		list.add(new CityItem("成都", "Chengdu"));
		// Chongqing follows Chengdu because "o" sorts after "e", which keeps every C city in one
		// block.
		list.add(new CityItem("重庆", "Chongqing"));
		list.add(new CityItem("大连", "Dalian"));
		list.add(new CityItem("大同", "Datong"));
		list.add(new CityItem("东莞", "Dongguan"));
		list.add(new CityItem("佛山", "Foshan"));
		list.add(new CityItem("福州", "Fuzhou"));
		list.add(new CityItem("广州", "Guangzhou"));
		list.add(new CityItem("桂林", "Guilin"));
		list.add(new CityItem("贵阳", "Guiyang"));
		// Written without a separator so its first letter and order are those of the plain
		// letters: Haerbin sorts before Haikou.
		list.add(new CityItem("哈尔滨", "Haerbin"));
		list.add(new CityItem("海口", "Haikou"));
		list.add(new CityItem("杭州", "Hangzhou"));
		list.add(new CityItem("合肥", "Hefei"));
		list.add(new CityItem("呼和浩特", "Huhehaote"));
		list.add(new CityItem("惠州", "Huizhou"));
		list.add(new CityItem("嘉兴", "Jiaxing"));
		// Jinan comes after Jiaxing because "n" sorts after "a" at the third letter.
		list.add(new CityItem("济南", "Jinan"));
		list.add(new CityItem("金华", "Jinhua"));
		list.add(new CityItem("昆明", "Kunming"));
		list.add(new CityItem("兰州", "Lanzhou"));
		list.add(new CityItem("拉萨", "Lasa"));
		list.add(new CityItem("洛阳", "Luoyang"));
		list.add(new CityItem("绵阳", "Mianyang"));
		list.add(new CityItem("南昌", "Nanchang"));
		list.add(new CityItem("南京", "Nanjing"));
		list.add(new CityItem("南宁", "Nanning"));
		list.add(new CityItem("南通", "Nantong"));
		list.add(new CityItem("宁波", "Ningbo"));
		list.add(new CityItem("青岛", "Qingdao"));
		list.add(new CityItem("泉州", "Quanzhou"));
		list.add(new CityItem("上海", "Shanghai"));
		list.add(new CityItem("绍兴", "Shaoxing"));
		list.add(new CityItem("沈阳", "Shenyang"));
		list.add(new CityItem("深圳", "Shenzhen"));
		list.add(new CityItem("石家庄", "Shijiazhuang"));
		list.add(new CityItem("苏州", "Suzhou"));
		list.add(new CityItem("太原", "Taiyuan"));
		// Taizhou follows Taiyuan because "z" sorts after "y" at the fourth letter.
		list.add(new CityItem("台州", "Taizhou"));
		list.add(new CityItem("唐山", "Tangshan"));
		list.add(new CityItem("天津", "Tianjin"));
		list.add(new CityItem("潍坊", "Weifang"));
		list.add(new CityItem("温州", "Wenzhou"));
		list.add(new CityItem("武汉", "Wuhan"));
		// Wulumuqi sits between Wuhan and Wuxi: "l" falls between "h" and "x" at the third letter.
		list.add(new CityItem("乌鲁木齐", "Wulumuqi"));
		list.add(new CityItem("无锡", "Wuxi"));
		list.add(new CityItem("厦门", "Xiamen"));
		// Xian comes before Xiangyang because a word that is a prefix of another sorts first.
		list.add(new CityItem("西安", "Xian"));
		list.add(new CityItem("襄阳", "Xiangyang"));
		list.add(new CityItem("西宁", "Xining"));
		list.add(new CityItem("徐州", "Xuzhou"));
		list.add(new CityItem("扬州", "Yangzhou"));
		list.add(new CityItem("烟台", "Yantai"));
		list.add(new CityItem("宜昌", "Yichang"));
		list.add(new CityItem("银川", "Yinchuan"));
		list.add(new CityItem("郑州", "Zhengzhou"));
		list.add(new CityItem("中山", "Zhongshan"));
		list.add(new CityItem("珠海", "Zhuhai"));
		list.add(new CityItem("株洲", "Zhuzhou"));
		list.add(new CityItem("淄博", "Zibo"));
		return list;
	}
}
