/*
 * Holds the full detail of one order as plain fields: patient data, service-center contact and
 * coordinates, the agreed appointment time and place, the work content, and lists of medicine,
 * prescription, detail and logoarry entries. Every scalar value is a String, including age and the
 * coordinates, so callers parse them if they need numbers. The object is filled either by the
 * 22-argument constructor or through the setters after the no-argument constructor. Getters return
 * the stored list references as they are, so changes to a returned list show up in this object.
 */
package com.alvatix.susannursing.bean;

import java.util.List;

public class PrescriptionOrderDetail {

	/**
	 * List of logoarry entries, whose element type shares the field's name; the full constructor
	 * does not set it, so it stays null unless setLogoarry is called.
	 */
	private List<logoarry> logoarry ;
	public List<logoarry> getLogoarry() {
		return logoarry;
	}
	/**
	 * Stores the given list reference as it is; null is accepted and is later returned by
	 * getLogoarry.
	 */
	public void setLogoarry(List<logoarry> logoarry) {
		this.logoarry = logoarry;
	}
	/**
	 * Not set by the full constructor either; it stays null until setLogomemo is called.
	 */
	private String logomemo ;
	private String orderid;
	private String orderno;
	private String patientname;
	private String patientphone;
	/**
	 * Age is kept as text, so no range or numeric check happens here.
	 */
	private String age;
	private String sex;
	private String homeaddress;
	private String curememo;
	private String curedetail;
	private String doctorphone;
	private String centerphone;
	private String centeraddress;
	/**
	 * Center coordinates are strings; nothing in this class parses or validates them.
	 */
	private String centerlongitude;
	private String centerlatitude;
	/**
	 * Agreed time is stored as text in whatever format the supplier used; no format is enforced
	 * here.
	 */
	private String agreetime;
	private String agreeaddress;
	/**
	 * Agreed-place coordinates, held as text like the center coordinates.
	 */
	private String agreelongitude;
	private String agreelatitude;
	private String workcontent;
	/**
	 * The three lists may be null when the object came from the no-argument constructor and no
	 * setter was called.
	 */
	private List<MedicineList> medicinelist;
	private List<PrescriptionList> prescriptionlist;
	private List<DetailList> detaillist;
	public String getLogomemo() {
		return logomemo;
	}
	public void setLogomemo(String logomemo) {
		this.logomemo = logomemo;
	}
	public String getOrderid() {
		return orderid;
	}
	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}
	public String getOrderno() {
		return orderno;
	}
	public void setOrderno(String orderno) {
		this.orderno = orderno;
	}
	public String getPatientname() {
		return patientname;
	}
	public void setPatientname(String patientname) {
		this.patientname = patientname;
	}
	public String getPatientphone() {
		return patientphone;
	}
	public void setPatientphone(String patientphone) {
		this.patientphone = patientphone;
	}
	public String getAge() {
		return age;
	}
	public void setAge(String age) {
		this.age = age;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getHomeaddress() {
		return homeaddress;
	}
	public void setHomeaddress(String homeaddress) {
		this.homeaddress = homeaddress;
	}
	public String getCurememo() {
		return curememo;
	}
	public void setCurememo(String curememo) {
		this.curememo = curememo;
	}
	public String getCuredetail() {
		return curedetail;
	}
	public void setCuredetail(String curedetail) {
		this.curedetail = curedetail;
	}
	public String getDoctorphone() {
		return doctorphone;
	}
	public void setDoctorphone(String doctorphone) {
		this.doctorphone = doctorphone;
	}
	public String getCenterphone() {
		return centerphone;
	}
	public void setCenterphone(String centerphone) {
		this.centerphone = centerphone;
	}
	public String getCenteraddress() {
		return centeraddress;
	}
	public void setCenteraddress(String centeraddress) {
		this.centeraddress = centeraddress;
	}
	public String getCenterlongitude() {
		return centerlongitude;
	}
	public void setCenterlongitude(String centerlongitude) {
		this.centerlongitude = centerlongitude;
	}
	public String getCenterlatitude() {
		return centerlatitude;
	}
	public void setCenterlatitude(String centerlatitude) {
		this.centerlatitude = centerlatitude;
	}
	public String getAgreetime() {
		return agreetime;
	}
	public void setAgreetime(String agreetime) {
		this.agreetime = agreetime;
	}
	public String getAgreeaddress() {
		return agreeaddress;
	}
	public void setAgreeaddress(String agreeaddress) {
		this.agreeaddress = agreeaddress;
	}
	public String getAgreelongitude() {
		return agreelongitude;
	}
	public void setAgreelongitude(String agreelongitude) {
		this.agreelongitude = agreelongitude;
	}
	public String getAgreelatitude() {
		return agreelatitude;
	}
	public void setAgreelatitude(String agreelatitude) {
		this.agreelatitude = agreelatitude;
	}
	public String getWorkcontent() {
		return workcontent;
	}
	public void setWorkcontent(String workcontent) {
		this.workcontent = workcontent;
	}
	public List<MedicineList> getMedicinelist() {
		return medicinelist;
	}
	public void setMedicinelist(List<MedicineList> medicinelist) {
		this.medicinelist = medicinelist;
	}
	public List<PrescriptionList> getPrescriptionlist() {
		return prescriptionlist;
	}
	public void setPrescriptionlist(List<PrescriptionList> prescriptionlist) {
		this.prescriptionlist = prescriptionlist;
	}
	public List<DetailList> getDetaillist() {
		return detaillist;
	}
	public void setDetaillist(List<DetailList> detaillist) {
		this.detaillist = detaillist;
	}

	/**
	 * Assigns every field except logoarry and logomemo, in parameter order. Most parameters are
	 * Strings, so passing two of them in swapped positions still compiles and silently stores them
	 * in the wrong fields.
	 */
	public PrescriptionOrderDetail(String orderid, String orderno,
			String patientname, String patientphone, String age, String sex,
			String homeaddress, String curememo, String curedetail,
			String doctorphone, String centerphone, String centeraddress,
			String centerlongitude, String centerlatitude, String agreetime,
			String agreeaddress, String agreelongitude, String agreelatitude,
			String workcontent, List<MedicineList> medicinelist,
			List<PrescriptionList> prescriptionlist, List<DetailList> detaillist) {
		super();
		this.orderid = orderid;
		this.orderno = orderno;
		this.patientname = patientname;
		this.patientphone = patientphone;
		this.age = age;
		this.sex = sex;
		this.homeaddress = homeaddress;
		this.curememo = curememo;
		this.curedetail = curedetail;
		this.doctorphone = doctorphone;
		this.centerphone = centerphone;
		this.centeraddress = centeraddress;
		this.centerlongitude = centerlongitude;
		this.centerlatitude = centerlatitude;
		this.agreetime = agreetime;
		this.agreeaddress = agreeaddress;
		this.agreelongitude = agreelongitude;
		this.agreelatitude = agreelatitude;
		this.workcontent = workcontent;
		this.medicinelist = medicinelist;
		this.prescriptionlist = prescriptionlist;
		this.detaillist = detaillist;
	}


	/**
	 * Leaves every field null, for code that fills the object through setters.
	 */
	public PrescriptionOrderDetail(){
		super();
	}
	
}
