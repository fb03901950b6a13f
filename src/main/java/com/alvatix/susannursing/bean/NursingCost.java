/*
 * Holds the nursing fees of one order: a Nursingfeelist list, total strings, curefee, and a
 * SeviceFee object with its servicefeenumber. Values arrive through the nine-argument constructor
 * or the setters and are returned as stored, with no sums or checks.
 */
package com.alvatix.susannursing.bean;

import java.util.List;

public class NursingCost {
    private String orderid;
    private String orderno;
    //护理项目费
    private List<Nursingfeelist> nursingfeelist;


    private String totalnursingfee;
    private String totalservicefee;
    //总计费
    private String totalfee;

    private String curefee;

    /**
     * Fills all nine fields at once. Seven of the arguments are strings in a row, so mixing up
     * their order compiles but stores amounts under the wrong names, for example totalservicefee
     * in totalnursingfee.
     */
    public NursingCost(String orderid, String orderno, List<Nursingfeelist> nursingfeelist, String totalnursingfee, String totalservicefee, String totalfee, String curefee, SeviceFee servicefee, String servicefeenumber) {
        this.orderid = orderid;
        this.orderno = orderno;
        this.nursingfeelist = nursingfeelist;
        this.totalnursingfee = totalnursingfee;
        this.totalservicefee = totalservicefee;
        this.totalfee = totalfee;
        this.curefee = curefee;

        this.servicefee = servicefee;
        this.servicefeenumber = servicefeenumber;
    }

    /**
     * Declared after the constructor but still assigned by it, since Java field order does not
     * limit where a constructor may use a field.
     */
    private SeviceFee servicefee;
    private String servicefeenumber;

    public SeviceFee getServicefee() {
        return servicefee;
    }

    public void setServicefee(SeviceFee servicefee) {
        this.servicefee = servicefee;
    }

    public String getServicefeenumber() {
        return servicefeenumber;
    }

    public void setServicefeenumber(String servicefeenumber) {
        this.servicefeenumber = servicefeenumber;
    }

    public List<Nursingfeelist> getNursingfeelist() {
        return nursingfeelist;
    }

    public void setNursingfeelist(List<Nursingfeelist> nursingfeelist) {
        this.nursingfeelist = nursingfeelist;
    }



    public String getCurefee() {
        return curefee;
    }

    public void setCurefee(String curefee) {
        this.curefee = curefee;
    }

    /**
     * Leaves every field null, including the list, so a caller that reads getNursingfeelist before
     * any setter runs must handle null.
     */
    public NursingCost() {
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

    public List<Nursingfeelist> getNursinglist() {
        return nursingfeelist;
    }

    public void setNursinglist(List<Nursingfeelist> nursinglist) {
        this.nursingfeelist = nursinglist;
    }

    public String getTotalnursingfee() {
        return totalnursingfee;
    }

    public void setTotalnursingfee(String totalnursingfee) {
        this.totalnursingfee = totalnursingfee;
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




}
