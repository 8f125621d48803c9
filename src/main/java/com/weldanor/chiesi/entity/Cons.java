/*
 * Plain Serializable holder for a conference notice: text fields for its details and contacts,
 * plus two int flags, each with a getter and setter and no validation.
 */
package com.weldanor.chiesi.entity;

import java.io.Serializable;

/**
 * One conference notice. consTime is "yyyy-MM-dd"; isReg is 1 when it takes sign-ups and hasReg
 * is 1 when the user has signed up. It travels in a Bundle as the "Cons" extra.
 */
public class Cons implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized copies readable after compatible field changes,
	 * and changing it makes older serialized forms fail to read.
	 */
	private static final long serialVersionUID = -4066851853604427906L;
	/**
	 * consId is text rather than a number, so it is passed on exactly as it arrives.
	 */
	private String consId;
	private String name;
	private String consTime;
	private String address;
	private String host;
	private String organizer;
	private String organizerHospital;
	private String moderator;
	private String peoples;
	private String contacts;
	private String contactsPhone;
	private String link;
	private String imgUrl;
	/**
	 * isReg and hasReg are ints, not booleans, so both read 0 when never set.
	 */
	private int isReg;
	private int hasReg;

	public String getConsId() {
		return consId;
	}

	public void setConsId(String consId) {
		this.consId = consId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getConsTime() {
		return consTime;
	}

	public void setConsTime(String consTime) {
		this.consTime = consTime;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getOrganizer() {
		return organizer;
	}

	public void setOrganizer(String organizer) {
		this.organizer = organizer;
	}

	public String getOrganizerHospital() {
		return organizerHospital;
	}

	public void setOrganizerHospital(String organizerHospital) {
		this.organizerHospital = organizerHospital;
	}

	public String getModerator() {
		return moderator;
	}

	public void setModerator(String moderator) {
		this.moderator = moderator;
	}

	public String getPeoples() {
		return peoples;
	}

	public void setPeoples(String peoples) {
		this.peoples = peoples;
	}

	public String getContacts() {
		return contacts;
	}

	public void setContacts(String contacts) {
		this.contacts = contacts;
	}

	public String getContactsPhone() {
		return contactsPhone;
	}

	public void setContactsPhone(String contactsPhone) {
		this.contactsPhone = contactsPhone;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public int getIsReg() {
		return isReg;
	}

	public void setIsReg(int isReg) {
		this.isReg = isReg;
	}

	public int getHasReg() {
		return hasReg;
	}

	public void setHasReg(int hasReg) {
		this.hasReg = hasReg;
	}
}
