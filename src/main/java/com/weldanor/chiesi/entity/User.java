/*
 * Plain Serializable holder for a user account, with getters and setters and no checks on any
 * field.
 */
package com.weldanor.chiesi.entity;

import java.io.Serializable;

/**
 * The signed-in user as the login call returns it (state 1, or state 0 with msg). It is kept
 * serialized in preferences, so it must stay Serializable; a visitor has id -1.
 */
public class User implements Serializable {

	/**
	 * Changing this value makes a user already stored by serialization fail to read, and
	 * MyApplication.readUser then returns null.
	 */
	private static final long serialVersionUID = 2190467523305316437L;
	private int id;
	private String name;
	private String trueName;
	private String department;
	private String hospital;
	private String email;
	private String mobile;
	/**
	 * state is an int, so it reads 0 when the source never set it.
	 */
	private int state;
	private String msg;
	/**
	 * MyApplication.getUserHasCode returns this value, and returns 0 when there is no user.
	 */
	private int hasCode;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTrueName() {
		return trueName;
	}

	public void setTrueName(String trueName) {
		this.trueName = trueName;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getHospital() {
		return hospital;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public int getHasCode() {
		return hasCode;
	}

	public void setHasCode(int hasCode) {
		this.hasCode = hasCode;
	}
}
