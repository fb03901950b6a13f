/*
 * Holds the cost breakdown of one order as plain fields with getters and setters: a list of
 * Assayprojectfeelist entries, a SeviceFee object with its servicefeenumber, and order ids and
 * totals kept as strings. Nothing is computed here. Each total is stored exactly as set, so the
 * class does not check that totalfee agrees with the amounts it is made of.
 */
package com.alvatix.susannursing.bean;

import java.util.List;

public class AssayCost {
    /**
     * Backs two property pairs: getCheckassayprojectlist/setCheckassayprojectlist and
     * getAssayprojectfeelist/setAssayprojectfeelist all read or write this one field, so whichever
     * setter is called last decides the list both getters return.
     */
    private List<Assayprojectfeelist> checkassayprojectlist;

    public List<Assayprojectfeelist> getCheckassayprojectlist() {
        return checkassayprojectlist;
    }

    public void setCheckassayprojectlist(List<Assayprojectfeelist> checkassayprojectlist) {
        this.checkassayprojectlist = checkassayprojectlist;
    }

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

    private SeviceFee servicefee;
    private String servicefeenumber;


    /**
     * Amounts are kept as strings, so any arithmetic on them must parse them first, and a null or
     * non-numeric value fails at that point rather than here.
     */
    private String curefee;
    private String orderid;
    private String orderno;
    private String totalassayprojectfee;
    private String totalservicefee;
    private String totalfee;

    public String getCurefee() {
        return curefee;
    }

    public void setCurefee(String curefee) {
        this.curefee = curefee;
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

    public List<Assayprojectfeelist> getAssayprojectfeelist() {
        return checkassayprojectlist;
    }

    public void setAssayprojectfeelist(List<Assayprojectfeelist> assayprojectfeelist) {
        this.checkassayprojectlist = assayprojectfeelist;
    }

    public String getTotalassayprojectfee() {
        return totalassayprojectfee;
    }

    public void setTotalassayprojectfee(String totalassayprojectfee) {
        this.totalassayprojectfee = totalassayprojectfee;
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
