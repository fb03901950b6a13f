/*
 * Holds an order's id, type code and name, address, agreed time and coordinates, all as strings.
 * Being Serializable lets an instance travel in an Intent extra or a Bundle.
 */
package com.alvatix.susannursing.bean;

import java.io.Serializable;

public class Order implements Serializable {
	private String orderid;
	private String ordertype;
	private String ordertypename;
	private String address;
	private String agreetime;
	private String longitude;
	private String latitude;

	public String getOrderid() {
		return orderid;
	}

	public String getOrdertype() {
		return ordertype;
	}

	public String getOrdertypename() {
		return ordertypename;
	}

	public String getAddress() {
		return address;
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
}
