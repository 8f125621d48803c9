/*
 * Wraps a Newthing list in the public result field, which the accessors also read.
 */
package com.weldanor.chiesi.entity;

import java.util.List;

public class NewthingEntity {
     public List<Newthing> result;

	public List<Newthing> getResult() {
		return result;
	}

	public void setResult(List<Newthing> result) {
		this.result = result;
	}
     
}
