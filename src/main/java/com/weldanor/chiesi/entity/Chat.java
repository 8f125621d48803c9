/*
 * Holds one chat room message as plain fields with getters and setters; createTime is kept as text
 * and never parsed here.
 */
package com.weldanor.chiesi.entity;

/**
 * One chat room message. createTime is "yyyy-MM-dd HH:mm:ss".
 */
public class Chat {

	private String trueName;
	private String content;
	private String createTime;

	public String getTrueName() {
		return trueName;
	}

	public void setTrueName(String trueName) {
		this.trueName = trueName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
