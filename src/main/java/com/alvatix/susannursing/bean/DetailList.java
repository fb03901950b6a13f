/*
 * Holds one detail entry's title, memo and creation time, all strings with getters.
 */
package com.alvatix.susannursing.bean;

public class DetailList {
	private String title;
	private String memo;
	private String createtime;

	public String getTitle() {
		return title;
	}

	public String getMemo() {
		return memo;
	}

	public String getCreatetime() {
		return createtime;
	}
}
