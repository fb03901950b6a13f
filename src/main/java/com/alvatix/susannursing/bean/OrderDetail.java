/*
 * Holds one order's full detail: patient name, sex and age, home and agreed addresses, cure memo,
 * agreed time, coordinates and work content. Every field is a string with a getter only, so age
 * and coordinates must be parsed before they are used as numbers.
 */
package com.alvatix.susannursing.bean;

public class OrderDetail {
	private String patientname;
	private String sex;
	private String age;
	private String homeaddress;
	private String agreeaddress;
	private String curememo;
	private String agreetime;
	private String longitude;
	private String latitude;
	private String workcontent;

	public String getPatientname() {
		return patientname;
	}

	public String getSex() {
		return sex;
	}

	public String getAge() {
		return age;
	}

	public String getHomeaddress() {
		return homeaddress;
	}

	public String getAgreeaddress() {
		return agreeaddress;
	}

	public String getCurememo() {
		return curememo;
	}

	public String getAgreetime() {
		return agreetime;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getWorkcontent() {
		return workcontent;
	}
}
