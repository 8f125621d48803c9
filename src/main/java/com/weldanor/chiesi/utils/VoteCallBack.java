/*
 * A single-method callback interface whose callback() takes no arguments and returns nothing.
 */
package com.weldanor.chiesi.utils;

public interface VoteCallBack {
	public void callback();

}
