/*
 * Holds one nursing item's project name, times count and memo as strings, read through getters.
 */
package com.alvatix.susannursing.bean;

public class HLDMedicineDetail {
	private String nurseprojectname;
	private String times;
	private String memo;

	public String getNurseprojectname() {
		return nurseprojectname;
	}

	public String getTimes() {
		return times;
	}

	public String getMemo() {
		return memo;
	}
}
