/*
 * Holds one selectable entry: an int selectedId plus content, downImg and name strings. vote is
 * also kept as a String rather than a number, so callers get it back exactly as it was set.
 * Serializable with a fixed serialVersionUID, so it can travel in a Bundle.
 */
package com.weldanor.chiesi.entity;

import java.io.Serializable;

public class Select implements Serializable {

	private static final long serialVersionUID = -8939625665396295429L;
	private int selectedId;
	private String content;
	private String downImg;
	private String name;
	private String vote;

	public String getContent() {
		return content;
	}

	public String getDownImg() {
		return downImg;
	}

	public String getName() {
		return name;
	}

	public int getSelectedId() {
		return selectedId;
	}

	public String getVote() {
		return vote;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDownImg(String downImg) {
		this.downImg = downImg;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSelectedId(int selectedId) {
		this.selectedId = selectedId;
	}

	public void setVote(String vote) {
		this.vote = vote;
	}

}
