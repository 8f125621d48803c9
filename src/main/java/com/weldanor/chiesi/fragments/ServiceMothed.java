package com.weldanor.chiesi.fragments;

import com.weldanor.chiesi.utils.FileUtils;

/**
 * File_PATH is the download folder with a trailing '/', so a file name can be appended.
 */
public class ServiceMothed {

	public static final String File_PATH = FileUtils.ROOTPATH + "/";
}
