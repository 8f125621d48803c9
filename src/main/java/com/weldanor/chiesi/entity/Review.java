/*
 * Holds one review entry: an int reviewed value plus title, downImg, video and fxUrl strings, all
 * read and written through plain accessors. Being Serializable with a fixed serialVersionUID lets
 * it be passed as a Serializable extra.
 */
package com.weldanor.chiesi.entity;

import java.io.Serializable;

public class Review implements Serializable {

	private static final long serialVersionUID = -5243030204495286553L;
	private int reviewed;
	private String title;
	private String downImg;
	private String video;
	private String fxUrl;

	public String getDownImg() {
		return downImg;
	}

	public int getReviewed() {
		return reviewed;
	}

	public String getTitle() {
		return title;
	}

	public String getVideo() {
		return video;
	}

	public void setDownImg(String downImg) {
		this.downImg = downImg;
	}

	public void setReviewed(int reviewed) {
		this.reviewed = reviewed;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public String getFxUrl() {
		return fxUrl;
	}

	public void setFxUrl(String fxUrl) {
		this.fxUrl = fxUrl;
	}

	

}
