/*
 * Wraps a list of SchoolListItem entries in the public activityList field, which the accessors
 * also read and write.
 */
package com.weldanor.chiesi.entity;

import java.util.List;

public class SchoolListItemEntity {
    public List<SchoolListItem> activityList;

	public List<SchoolListItem> getActivityList() {
		return activityList;
	}

	public void setActivityList(List<SchoolListItem> activityList) {
		this.activityList = activityList;
	}
    
}
