/*
 * Holds a withdrawal record's amount, type and creation time as strings, with setters as well as
 * getters; FanXianRecord extends it with an order number.
 */
package com.alvatix.susannursing.bean;

public class TiXianRecord {
	private String amount;
	private String type;
	private String createtime;

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
}
