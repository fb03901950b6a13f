package com.alvatix.susannursing.bean;

/**
 * A cash-back record: a TiXianRecord (amount, type, createtime) plus the order it came from.
 */
public class FanXianRecord extends TiXianRecord {
	private String orderno;

	public void setOrderno(String orderno) {
		this.orderno = orderno;
	}
}
