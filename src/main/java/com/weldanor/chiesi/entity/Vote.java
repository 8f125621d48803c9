package com.weldanor.chiesi.entity;

/**
 * The vote count of one entry; vote is text such as "12票".
 */
public class Vote {

	private String name;
	private String vote;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVote() {
		return vote;
	}

	public void setVote(String vote) {
		this.vote = vote;
	}
}
