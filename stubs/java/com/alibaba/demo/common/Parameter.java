/* Stand-in for the open-API signing kit's Parameter (not served by any registry): one name and value to sign. */
package com.alibaba.demo.common;

public class Parameter {

	private final String name;
	private final String value;

	public Parameter(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
