/*
 * Wraps a list of Cons items in one field with plain accessors.
 */
package com.weldanor.chiesi.entity;

import java.util.List;

public class ConsEntity {
	private List<Cons> array;

	public List<Cons> getArray() {
		return array;
	}

	public void setArray(List<Cons> array) {
		this.array = array;
	}
	
	
}
