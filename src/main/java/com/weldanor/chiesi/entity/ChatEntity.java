/*
 * Wraps a Chat list; getArray and setArray use the result field.
 */
package com.weldanor.chiesi.entity;

import java.util.List;

public class ChatEntity {
	public List<Chat> result;

	public List<Chat> getArray() {
		return result;
	}

	public void setArray(List<Chat> result) {
		this.result = result;
	}
	
	
}
