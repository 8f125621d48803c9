/*
 * Wraps a list of Vote items in one field with plain accessors.
 */
package com.weldanor.chiesi.entity;

import java.util.List;

public class VoteEntity {
	private List<Vote> array;

	public List<Vote> getArray() {
		return array;
	}

	public void setArray(List<Vote> array) {
		this.array = array;
	}
	
	
}
