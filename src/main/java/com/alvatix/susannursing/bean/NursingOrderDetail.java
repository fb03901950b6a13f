package com.alvatix.susannursing.bean;

import java.util.List;

public class NursingOrderDetail {
	private String patientname;
	private String sex;
	private String age;
	private String agreeaddress;
	private String agreetime;
	private String agreelongitude;
	private String agreelatitude;
	private String centeraddress;
	private String centerlongitude;
	private String centerlatitude;
	private String doctorphone;
	private String patientphone;
	private String centerphone;
	private String orderid;
	private List<DetailList> detaillist;
	private List<Nursinglist> nursinglist;

	public String getPatientname() {
		return patientname;
	}

	public String getSex() {
		return sex;
	}

	public String getAge() {
		return age;
	}

	public String getAgreeaddress() {
		return agreeaddress;
	}

	public String getAgreetime() {
		return agreetime;
	}

	public String getAgreelongitude() {
		return agreelongitude;
	}

	public String getAgreelatitude() {
		return agreelatitude;
	}

	public String getCenteraddress() {
		return centeraddress;
	}

	public String getCenterlongitude() {
		return centerlongitude;
	}

	public String getCenterlatitude() {
		return centerlatitude;
	}

	public String getDoctorphone() {
		return doctorphone;
	}

	public String getPatientphone() {
		return patientphone;
	}

	public String getCenterphone() {
		return centerphone;
	}

	public String getOrderid() {
		return orderid;
	}

	public List<DetailList> getDetaillist() {
		return detaillist;
	}

	public List<Nursinglist> getNursinglist() {
		return nursinglist;
	}
}
