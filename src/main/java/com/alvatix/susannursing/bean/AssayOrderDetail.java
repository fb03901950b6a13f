/*
 * Carries the detail of one order as string fields with getters and setters: patient data,
 * appointment and center locations, case notes, a picture list and two detail lists. No method
 * checks or converts a value. Coordinates, age and time stay as the strings they were set to, so
 * callers must parse them and handle null, because any field left unset stays null.
 */
package com.alvatix.susannursing.bean;

import java.util.List;

public class AssayOrderDetail {
    private String patientname;
    private String patientphone;
    //年龄
    private String age;
    //性别
    private String sex;
    private String homeaddress;
    //预约时间
    private String agreetime;
    //预约地址
    private String agreeaddress;
    //经度
    private String agreelongitude;
    //纬度
    private String agreelatitude;
    //病例摘要
    private String curememo;
    //病例详情
    private String curedetail;
    //医师
    private String doctorphone;
    //中心
    private String centerphone;
    //中心地址
    private String centeraddress;
    //经度
    private String centerlongitude;
    //纬度
    private String centerlatitude;
    //工作内容
    private String workcontent;
    //图片集合
    private List<logoarry> logoarry;
    private String orderid;
    private String orderno;
    /**
     * The accessors use a different name from this field: getAssayprojectlist and
     * setAssayprojectlist read and write it, and there is no getCheckassayprojectlist. Tools that
     * work from accessors therefore see a property called assayprojectlist, while tools that work
     * from fields see checkassayprojectlist.
     */
    private List<AssayProjectlist> checkassayprojectlist;
    private List<DetailList> detaillist;
    /**
     * Plain string with no check, null until setLogomemo is called.
     */
    private String logomemo;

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

    public List<AssayProjectlist> getAssayprojectlist() {
        return checkassayprojectlist;
    }

    public void setAssayprojectlist(List<AssayProjectlist> assayprojectlist) {
        this.checkassayprojectlist = assayprojectlist;
    }

    public List<DetailList> getDetaillist() {
        return detaillist;
    }

    public void setDetaillist(List<DetailList> detaillist) {
        this.detaillist = detaillist;
    }

    /**
     * Returns the stored list itself, so changes made through the returned reference show up in
     * this object.
     */
    public List<logoarry> getLogoarry() {
        return logoarry;
    }

    public void setLogoarry(List<logoarry> logoarry) {
        this.logoarry = logoarry;
    }



}
