/*
 * Plain holder for a news post: five text fields from the server plus one boolean flag, each with
 * a getter and setter.
 */
package com.weldanor.chiesi.entity;

/**
 * One post of the news list. more is local only: true once the user has expanded the post.
 */
public class Newthing {

	private String trueName;
	private String createTime;
	private String title;
	private String content;
	private String imgUrl;
	/**
	 * A new object starts with more set to false, so each post begins collapsed.
	 */
	private boolean more;

	public String getTrueName() {
		return trueName;
	}

	public void setTrueName(String trueName) {
		this.trueName = trueName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public boolean getMore() {
		return more;
	}

	public void setMore(boolean more) {
		this.more = more;
	}
}
