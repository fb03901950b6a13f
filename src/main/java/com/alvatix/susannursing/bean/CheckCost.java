/*
 * Groups the check-project fees of one order: a list of CheckCostList entries, three total
 * strings, the order id and number, and curefee. It can be filled in one step by the six-argument
 * constructor or field by field through the setters.
 */
package com.alvatix.susannursing.bean;

import java.util.List;

public class CheckCost {
    private String totalfee;
    private String totalcheckprojectfee;
    private String totalservicefee;
    private List<CheckCostList> checkprojectlist;
    private String orderid;
    private String orderno;
    private String curefee;

    public String getCurefee() {
        return curefee;
    }

    public void setCurefee(String curefee) {
        this.curefee = curefee;
    }

    /**
     * Sets every field except curefee, which stays null until setCurefee is called. The argument
     * order is totalfee, totalcheckprojectfee, totalservicefee, the list, orderid, orderno, so
     * swapping two string arguments still compiles and stores the values in the wrong fields.
     */
    public CheckCost(String totalfee, String totalcheckprojectfee, String totalservicefee, List<CheckCostList> checkprojectlist, String orderid, String orderno) {
        this.totalfee = totalfee;
        this.totalcheckprojectfee = totalcheckprojectfee;
        this.totalservicefee = totalservicefee;
        this.checkprojectlist = checkprojectlist;
        this.orderid = orderid;
        this.orderno = orderno;
    }

    /**
     * Leaves every field null, and the setters fill them afterwards.
     */
    public CheckCost() {
    }

    public String getTotalfee() {
        return totalfee;
    }

    public void setTotalfee(String totalfee) {
        this.totalfee = totalfee;
    }

    public String getTotalcheckprojectfee() {
        return totalcheckprojectfee;
    }

    public void setTotalcheckprojectfee(String totalcheckprojectfee) {
        this.totalcheckprojectfee = totalcheckprojectfee;
    }

    public String getTotalservicefee() {
        return totalservicefee;
    }

    public void setTotalservicefee(String totalservicefee) {
        this.totalservicefee = totalservicefee;
    }

    public List<CheckCostList> getCheckprojectlist() {
        return checkprojectlist;
    }

    public void setCheckprojectlist(List<CheckCostList> checkprojectlist) {
        this.checkprojectlist = checkprojectlist;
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


}
