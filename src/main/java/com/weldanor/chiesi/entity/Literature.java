/*
 * Plain Serializable holder for a literature item: five text fields with getters and setters.
 */
package com.weldanor.chiesi.entity;

import java.io.Serializable;

/**
 * One searched literature item. It travels in a Bundle as the "bundle" extra of CommentsActivity.
 */
public class Literature implements Serializable {

	/**
	 * Changing this value makes copies serialized under the old value fail to read.
	 */
	private static final long serialVersionUID = 7417382264712531048L;
	private String topicId;
	private String title;
	private String docTime;
	private String source;
	/**
	 * downUrl is stored as given; nothing here checks that it is a valid address.
	 */
	private String downUrl;

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDocTime() {
		return docTime;
	}

	public void setDocTime(String docTime) {
		this.docTime = docTime;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getDownUrl() {
		return downUrl;
	}

	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}
}
