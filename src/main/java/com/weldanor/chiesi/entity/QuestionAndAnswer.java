/*
 * Holds one discussion entry as plain fields. It keeps discussion, user and answer ids, a
 * trueName, a disName, disContent, an answer text and two times stored as strings. Setters store
 * values unchecked, and the class is Serializable, so it can travel as a Serializable extra.
 */
package com.weldanor.chiesi.entity;

import java.io.Serializable;

public class QuestionAndAnswer implements Serializable {
	/**
	 * Fixed, so that serialized forms stay readable across compatible field changes; changing it
	 * makes earlier serialized instances unreadable.
	 */
	private static final long serialVersionUID = 3576555187836500525L;
	private int discussId;
	private int userId;
	private String trueName;
	private String disName;
	private String disContent;
	private String createTime;
	/**
	 * Both times are raw strings with no parsing, so their format is whatever the setter was
	 * given.
	 */
	private String answerContent, nowTime;
	private int answerId;

	public String getAnswerContent() {
		return answerContent;
	}

	public void setAnswerContent(String answerContent) {
		this.answerContent = answerContent;
	}

	public int getDiscussId() {
		return discussId;
	}

	public int getUserId() {
		return userId;
	}

	public String getTrueName() {
		return trueName;
	}

	public String getDisName() {
		return disName;
	}

	public String getDisContent() {
		return disContent;
	}

	public String getCreateTime() {
		return createTime;
	}

	public int getAnswerId() {
		return answerId;
	}

	public void setDiscussId(int discussId) {
		this.discussId = discussId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setTrueName(String trueName) {
		this.trueName = trueName;
	}

	public void setDisName(String disName) {
		this.disName = disName;
	}

	public void setDisContent(String disContent) {
		this.disContent = disContent;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setAnswerId(int answerId) {

		this.answerId = answerId;
	}

	public String getNowTime() {
		return nowTime;
	}

	public void setNowTime(String nowTime) {
		this.nowTime = nowTime;
	}

}
