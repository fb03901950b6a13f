/*
 * Gathers the prescription charges of one order: a MedicineFeeList list, a NurseFeeList list,
 * their totals, a service total and a grand total, curefee, and a SeviceFee object with its
 * servicefeenumber. The eight-argument constructor fills the two lists, the four totals and the
 * order id and number. curefee, servicefee and servicefeenumber are set only through setters, or
 * directly in the case of the public servicefee. No method adds up the lists, so the totals hold
 * whatever was passed in.
 */
package com.alvatix.susannursing.bean;

import java.util.List;

public class PrescriptionGetCost {
    private List<MedicineFeeList> medicinefeelist;
    private List<NurseFeeList> nursefeelist;
    private String totalmedicinefee;
    private String totalnursefee;
    private String totalservicefee;
    //总计费
    private String totalfee;

    public String getServicefeenumber() {
        return servicefeenumber;
    }

    public void setServicefeenumber(String servicefeenumber) {
        this.servicefeenumber = servicefeenumber;
    }

    public SeviceFee getServicefee() {
        return servicefee;
    }

    public void setServicefee(SeviceFee servicefee) {
        this.servicefee = servicefee;
    }

    /**
     * This field is public, unlike the others, so code can assign it directly without
     * setServicefee; both routes write the same reference.
     */
    public SeviceFee servicefee;
    private String servicefeenumber;

    public String getCurefee() {
        return curefee;
    }

    public void setCurefee(String curefee) {
        this.curefee = curefee;
    }

    /**
     * Null after either constructor until setCurefee runs.
     */
    private String curefee;
    private String orderid;
    private String orderno;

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

    public List<MedicineFeeList> getMedicinefeelist() {
        return medicinefeelist;
    }

    public void setMedicinefeelist(List<MedicineFeeList> medicinefeelist) {
        this.medicinefeelist = medicinefeelist;
    }

    public List<NurseFeeList> getNursefeelist() {
        return nursefeelist;
    }

    public void setNursefeelist(List<NurseFeeList> nursefeelist) {
        this.nursefeelist = nursefeelist;
    }

    public String getTotalmedicinefee() {
        return totalmedicinefee;
    }

    public void setTotalmedicinefee(String totalmedicinefee) {
        this.totalmedicinefee = totalmedicinefee;
    }

    public String getTotalnursefee() {
        return totalnursefee;
    }

    public void setTotalnursefee(String totalnursefee) {
        this.totalnursefee = totalnursefee;
    }

    public String getTotalservicefee() {
        return totalservicefee;
    }

    public void setTotalservicefee(String totalservicefee) {
        this.totalservicefee = totalservicefee;
    }

    public String getTotalfee() {
        return totalfee;
    }

    public void setTotalfee(String totalfee) {
        this.totalfee = totalfee;
    }

    /**
     * Parameters come in a different order from the field declarations: orderid and orderno first,
     * then the two lists, then totalmedicinefee, totalnursefee, totalservicefee and totalfee.
     */
    public PrescriptionGetCost(String orderid, String orderno, List<MedicineFeeList> medicinefeelist, List<NurseFeeList> nursefeelist, String totalmedicinefee, String totalnursefee, String totalservicefee, String totalfee) {
        this.orderid = orderid;
        this.orderno = orderno;
        this.medicinefeelist = medicinefeelist;
        this.nursefeelist = nursefeelist;
        this.totalmedicinefee = totalmedicinefee;
        this.totalnursefee = totalnursefee;
        this.totalservicefee = totalservicefee;
        this.totalfee = totalfee;
    }

    /**
     * Leaves every field null for the setters to fill.
     */
    public PrescriptionGetCost() {
    }


}
