/*
 * Holds a check cost item's name and price, both as strings.
 */
package com.alvatix.susannursing.bean;

public class CheckCostList {
	private String name;
	private String price;

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}
}
