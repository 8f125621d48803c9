/*
 * Holds four text values: content, title, a downImg string and an fxUrl string. Each has a getter
 * and setter with no checks, so any value, including null, is stored as given.
 */
package com.weldanor.chiesi.entity;

public class EventIntroduction {
	private String content;
	private String downImg;
	private String fxUrl;
	public String getContent() {
		return content;
	}

	public String getDownImg() {
		return downImg;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDownImg(String downImg) {
		this.downImg = downImg;
	}
	private String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFxUrl() {
		return fxUrl;
	}

	public void setFxUrl(String fxUrl) {
		this.fxUrl = fxUrl;
	}
	
	

}
