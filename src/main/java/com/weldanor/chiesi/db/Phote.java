/*
 * ORMLite entity mapping a table row with a generated integer _id key and a photoNum string
 * column.
 */
package com.weldanor.chiesi.db;

import com.j256.ormlite.field.DatabaseField;

public class Phote extends BaseMode {

	@DatabaseField(columnName = "_id", generatedId = true)
	public int id;

	/**
	 * useGetSet makes ORMLite read and write this column through the accessors below instead of
	 * the field directly.
	 */
	@DatabaseField(columnName = "photoNum", useGetSet = true)
	public String photoNum;

	public String getPhotoNum() {
		return photoNum;
	}

	public void setPhotoNum(String photoNum) {
		this.photoNum = photoNum;
	}

}
