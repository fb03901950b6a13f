/*
 * Holds a fee breakdown as four strings: a service time with its fee and a distance with its fee,
 * with no arithmetic or parsing.
 */
package com.alvatix.susannursing.bean;

public class SeviceFee {

	/**
	 * Each value is kept as text, so any code that needs a total must convert the fields itself.
	 */
	private String servicetime;
	private String servicetimefee;
	private String distance;
	private String distancefee;
	public String getServicetime() {
		return servicetime;
	}
	public void setServicetime(String servicetime) {
		this.servicetime = servicetime;
	}
	public String getServicetimefee() {
		return servicetimefee;
	}
	public void setServicetimefee(String servicetimefee) {
		this.servicetimefee = servicetimefee;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public String getDistancefee() {
		return distancefee;
	}
	public void setDistancefee(String distancefee) {
		this.distancefee = distancefee;
	}
	
	
}
