/*
 * Holds one medicine line: name, times, number, dosage, usage and memo. Each is a string with a
 * getter only, so numeric fields need parsing before any arithmetic.
 */
package com.alvatix.susannursing.bean;

public class MedicineDetail {
	private String medicinename;
	private String times;
	private String number;
	private String dosage;
	private String usage;
	private String memo;

	public String getMedicinename() {
		return medicinename;
	}

	public String getTimes() {
		return times;
	}

	public String getNumber() {
		return number;
	}

	public String getDosage() {
		return dosage;
	}

	public String getUsage() {
		return usage;
	}

	public String getMemo() {
		return memo;
	}
}
