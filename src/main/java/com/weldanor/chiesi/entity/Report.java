/*
 * Holds one document record: a numeric topicId plus title, img, downUrl, userName, hospital,
 * docTime and source strings. The literature list shows title, docTime and source and shares by
 * topicId. Being Serializable with a fixed serialVersionUID lets it be put into the Bundle for the
 * comments screen.
 */
package com.weldanor.chiesi.entity;

import java.io.Serializable;

public class Report implements Serializable {

	private static final long serialVersionUID = 5849127299180987660L;
	private int topicId;
	private String title;
	private String img;
	/**
	 * The list takes the local file name from this value to decide between opening the file and
	 * downloading it.
	 */
	private String downUrl;
	private String userName;
	private String hospital;
	private String docTime;
	private String source;

	public String getDocTime() {
		return docTime;
	}

	public String getSource() {
		return source;
	}

	public void setDocTime(String docTime) {
		this.docTime = docTime;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public int getTopicId() {
		return topicId;
	}

	public String getTitle() {
		return title;
	}

	public String getImg() {
		return img;
	}

	public String getDownUrl() {
		return downUrl;
	}

	public String getUserName() {
		return userName;
	}

	public String getHospital() {
		return hospital;
	}

	public void setTopicId(int topicId) {
		this.topicId = topicId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}

}
