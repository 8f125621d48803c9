/*
 * Carries two lists, QuestionAndAnswer items and Report items. The literature list fragment parses
 * responses into it and reads only the Report array.
 */
package com.weldanor.chiesi.entity;

import java.util.List;

public class CommonEntity {
	private List<QuestionAndAnswer> result;
	private List<Report> array;
	public List<QuestionAndAnswer> getResult() {
		return result;
	}
	public void setResult(List<QuestionAndAnswer> result) {
		this.result = result;
	}
	public List<Report> getArray() {
		return array;
	}
	public void setArray(List<Report> array) {
		this.array = array;
	}
	
}
