/*
 * Holds one nursing item's name and count, both strings.
 */
package com.alvatix.susannursing.bean;

public class Nursinglist {
	private String name;
	private String number;

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}
}
