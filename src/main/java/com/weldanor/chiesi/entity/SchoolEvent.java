/*
 * Holds content, title and downImg strings with getters and setters. The downImg and title fields
 * are declared after the accessors, which Java allows.
 */
package com.weldanor.chiesi.entity;

public class SchoolEvent {
	private String content;
	public String getContent() {
		return content;
	}

	public String getDownImg() {
		return downImg;
	}

	public String getTitle() {
		return title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDownImg(String downImg) {
		this.downImg = downImg;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	private String downImg;
	private String title;
}
