/*
 * Wraps a list of Literature items in one field with plain accessors.
 */
package com.weldanor.chiesi.entity;

import java.util.List;

public class LiteratureEntity {
	private List<Literature> array;

	public List<Literature> getArray() {
		return array;
	}

	public void setArray(List<Literature> array) {
		this.array = array;
	}
	
}
