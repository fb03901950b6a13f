/*
 * Pairs a hospital id with its name; the empty constructor leaves both null, and the other sets
 * both at once.
 */
package com.alvatix.susannursing.bean;

public class Hospital {
	private String hospitalid;
	private String hospitalname;

	public Hospital() {
	}

	public Hospital(String hospitalid, String hospitalname) {
		this.hospitalid = hospitalid;
		this.hospitalname = hospitalname;
	}

	public String getHospitalid() {
		return hospitalid;
	}

	public String getHospitalname() {
		return hospitalname;
	}
}
