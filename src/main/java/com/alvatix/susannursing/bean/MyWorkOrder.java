/*
 * Holds one work order: its id and order number, its type and status each as a code plus a display
 * name, and the patient name, address and agreed time. All nine fields are strings with getters
 * only.
 */
package com.alvatix.susannursing.bean;

public class MyWorkOrder {
	private String orderid;
	private String orderno;
	private String ordertype;
	private String ordertypename;
	private String orderstatus;
	private String orderstatusname;
	private String patientname;
	private String address;
	private String agreetime;

	public String getOrderid() {
		return orderid;
	}

	public String getOrderno() {
		return orderno;
	}

	public String getOrdertype() {
		return ordertype;
	}

	public String getOrdertypename() {
		return ordertypename;
	}

	public String getOrderstatus() {
		return orderstatus;
	}

	public String getOrderstatusname() {
		return orderstatusname;
	}

	public String getPatientname() {
		return patientname;
	}

	public String getAddress() {
		return address;
	}

	public String getAgreetime() {
		return agreetime;
	}
}
