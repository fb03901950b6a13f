package com.alvatix.susannursing.bean;

public class NurseFeeList {
	private String name;
	private String totalprice;
	private String price;
	private String number;

	public String getName() {
		return name;
	}

	public String getTotalprice() {
		return totalprice;
	}

	public String getPrice() {
		return price;
	}

	public String getNumber() {
		return number;
	}
}
