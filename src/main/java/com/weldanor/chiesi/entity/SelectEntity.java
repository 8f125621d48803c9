/*
 * Wraps a list of Select items in one field with plain accessors.
 */
package com.weldanor.chiesi.entity;

import java.util.List;

public class SelectEntity {
	private List<Select> array;

	public List<Select> getArray() {
		return array;
	}

	public void setArray(List<Select> array) {
		this.array = array;
	}
}
