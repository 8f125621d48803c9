/*
 * Plain holder for a topic comment: four text fields with getters and setters and no checks, so
 * any field may be null until it is set.
 */
package com.weldanor.chiesi.entity;

/**
 * One comment on a topic. createTime and nowTime are epoch milliseconds as strings.
 */
public class Comment {

	private String userName;
	private String content;
	private String createTime;
	/**
	 * nowTime is held as text next to createTime, so any time difference must be parsed by the
	 * caller.
	 */
	private String nowTime;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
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

	public String getNowTime() {
		return nowTime;
	}

	public void setNowTime(String nowTime) {
		this.nowTime = nowTime;
	}
}
