/*
 * Wraps a list of Comment items in one field with plain accessors.
 */
package com.weldanor.chiesi.entity;

import java.util.List;

public class CommentEntity {
	private List<Comment> array;

	public List<Comment> getArray() {
		return array;
	}

	public void setArray(List<Comment> array) {
		this.array = array;
	}
	
	
}
