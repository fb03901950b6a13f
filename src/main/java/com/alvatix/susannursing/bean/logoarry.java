/*
 * Holds a single logo string, read through its only getter.
 */
package com.alvatix.susannursing.bean;

public class logoarry {
	private String logo;

	public String getLogo() {
		return logo;
	}
}
