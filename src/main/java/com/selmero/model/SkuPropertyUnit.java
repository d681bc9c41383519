/*
 * Plain holder that pairs a SKU property id and name with a map of its values.
 */
package com.selmero.model;

import java.util.Map;

/**
 * A SKU property ("1000" size, "1001" colour) with its values keyed by value id.
 */
public class SkuPropertyUnit {

	private String propId;
	private String propName;
	/**
	 * The setter stores the caller's map itself, so later changes to it show through getValues; it
	 * is null until set.
	 */
	private Map<String, SkuPropertyValueUnit> values;

	public String getPropId() {
		return propId;
	}

	public void setPropId(String propId) {
		this.propId = propId;
	}

	public String getPropName() {
		return propName;
	}

	public void setPropName(String propName) {
		this.propName = propName;
	}

	public Map<String, SkuPropertyValueUnit> getValues() {
		return values;
	}

	public void setValues(Map<String, SkuPropertyValueUnit> values) {
		this.values = values;
	}
}
