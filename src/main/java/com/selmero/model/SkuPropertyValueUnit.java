/*
 * Plain holder of one SKU value's id and display name, with no checks.
 */
package com.selmero.model;

/**
 * One value of a SKU property.
 */
public class SkuPropertyValueUnit {

	private String name;
	private String valueId;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValueId() {
		return valueId;
	}

	public void setValueId(String valueId) {
		this.valueId = valueId;
	}
}
