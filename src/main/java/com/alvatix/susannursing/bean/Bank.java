/*
 * Pairs a bank id with its name; the no-argument constructor leaves both null until something
 * fills them.
 */
package com.alvatix.susannursing.bean;

public class Bank {
	private String bankid;
	private String bankname;

	public Bank() {
	}

	public Bank(String bankid, String bankname) {
		this.bankid = bankid;
		this.bankname = bankname;
	}

	public String getBankid() {
		return bankid;
	}

	public String getBankname() {
		return bankname;
	}
}
