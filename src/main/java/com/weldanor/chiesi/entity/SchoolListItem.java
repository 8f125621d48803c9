package com.weldanor.chiesi.entity;

import java.io.Serializable;

/**
 * One activity of the school list. hdName is public and bound from JSON as it is. It travels in a
 * Bundle as the "mode" extra.
 */
public class SchoolListItem implements Serializable {

	private static final long serialVersionUID = 3021785563147394027L;
	private int activityId;
	private String activityName;
	private int type;
	public String hdName;
	private String content;
	private String imgUrl;

	public int getActivityId() {
		return activityId;
	}

	public void setActivityId(int activityId) {
		this.activityId = activityId;
	}

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
}
