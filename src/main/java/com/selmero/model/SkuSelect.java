/*
 * Tracks which SKU properties have a chosen value. put registers each property, setSelectedSkuId
 * records a choice, and the other methods report on the whole set. The order of the put calls is
 * kept, so the name list and the path list properties in that order.
 */
package com.selmero.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The user's choice of one value per SKU property (size "1000", colour "1001").
 */
public class SkuSelect {

	/**
	 * The LinkedHashMap keeps registration order. Calling put again for a known propId replaces
	 * its entry with an unselected one but keeps its position.
	 */
	private Map<String, SkuPropertySelect> skuSelectMap = new LinkedHashMap<String, SkuPropertySelect>();

	/** Registers a property, not selected yet. */
	public void put(String propId, String propName) {
		SkuPropertySelect select = new SkuPropertySelect();
		select.setPropName(propName);
		skuSelectMap.put(propId, select);
	}

	public Map<String, SkuPropertySelect> getSkuSelectMap() {
		return skuSelectMap;
	}

	public void setSelectedSkuId(String propId, String skuId, String skuName) {
		// propId must have been registered with put first; otherwise get returns null and the next
		// line throws NullPointerException.
		SkuPropertySelect select = skuSelectMap.get(propId);
		select.setSkuId(skuId);
		select.setSelected(true);
	}

	/**
	 * Returns true for an empty map. Example: after put("1000", …) and put("1001", …) with only
	 * 1001 chosen as "7", this returns false, getPropNameString gives the 1000 name, and getPpath
	 * gives "1001:7".
	 */
	public boolean isSelectedAllSkus() {
		for (SkuPropertySelect select : skuSelectMap.values()) {
			if (!select.isSelected())
				return false;
		}
		return true;
	}

	/** The names of the properties not selected yet, e.g. "尺码、颜色". */
	public String getPropNameString() {
		StringBuilder names = new StringBuilder();
		for (SkuPropertySelect select : skuSelectMap.values()) {
			if (!select.isSelected()) {
				if (names.length() > 0)
					names.append("、");
				names.append(select.getPropName());
			}
		}
		return names.toString();
	}

	/** The selected values as "propId:skuId;propId:skuId". */
	public String getPpath() {
		StringBuilder ppath = new StringBuilder();
		for (Map.Entry<String, SkuPropertySelect> entry : skuSelectMap.entrySet()) {
			if (!entry.getValue().isSelected())
				continue;
			if (ppath.length() > 0)
				ppath.append(";");
			// Separators go only between entries, so when nothing is selected the result is an
			// empty string.
			ppath.append(entry.getKey()).append(":").append(entry.getValue().getSkuId());
		}
		return ppath.toString();
	}

	/**
	 * State of one property: its name, the chosen value id, and whether a value has been chosen.
	 */
	public static class SkuPropertySelect {

		private String propName;
		private String skuId;
		private boolean selected;

		public String getPropName() {
			return propName;
		}

		public void setPropName(String propName) {
			this.propName = propName;
		}

		public String getSkuId() {
			return skuId;
		}

		public void setSkuId(String skuId) {
			this.skuId = skuId;
		}

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}
	}
}
