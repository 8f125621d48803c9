/*
 * Wraps a list of Review items in one field with plain accessors.
 */
package com.weldanor.chiesi.entity;

import java.util.List;

public class ReviewEntity {
	private List<Review> array;

	public List<Review> getArray() {
		return array;
	}

	public void setArray(List<Review> array) {
		this.array = array;
	}
	
}
