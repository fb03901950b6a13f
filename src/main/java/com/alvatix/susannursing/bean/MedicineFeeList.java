/*
 * Holds one line of a medicine fee list in two sets of string fields: the groupmedicine and
 * medicine price fields, and name, model, number and price. The four-argument constructor fills
 * only the second set, leaving the group fields, medicineprice and medicinetotalprice null. The
 * no-argument constructor leaves all ten fields null for the setters to fill.
 */
package com.alvatix.susannursing.bean;

public class MedicineFeeList {
    private String groupmedicinename;
    private String groupmedicinenumber;
    private String medicineprice;
    /**
     * Totals are stored as given and nothing here multiplies number by price, so a total can
     * differ from its parts. For example, number 2 and price 3.5 only give a total of 7 if a
     * caller sets it.
     */
    private String medicinetotalprice;
    private String groupmedicineprice;
    private String groupmedicinetotalprice;
    private String name;
    private String model;
    /**
     * number is a string, so counting or summing it needs parsing, which fails on null or
     * non-digit text.
     */
    private String number;
    private String price;

    public String getGroupmedicinename() {
        return groupmedicinename;
    }

    public void setGroupmedicinename(String groupmedicinename) {
        this.groupmedicinename = groupmedicinename;
    }

    public String getGroupmedicinenumber() {
        return groupmedicinenumber;
    }

    public void setGroupmedicinenumber(String groupmedicinenumber) {
        this.groupmedicinenumber = groupmedicinenumber;
    }

    public String getMedicineprice() {
        return medicineprice;
    }

    public void setMedicineprice(String medicineprice) {
        this.medicineprice = medicineprice;
    }

    public String getMedicinetotalprice() {
        return medicinetotalprice;
    }

    public void setMedicinetotalprice(String medicinetotalprice) {
        this.medicinetotalprice = medicinetotalprice;
    }

    public String getGroupmedicineprice() {
        return groupmedicineprice;
    }

    public void setGroupmedicineprice(String groupmedicineprice) {
        this.groupmedicineprice = groupmedicineprice;
    }

    public String getGroupmedicinetotalprice() {
        return groupmedicinetotalprice;
    }

    public void setGroupmedicinetotalprice(String groupmedicinetotalprice) {
        this.groupmedicinetotalprice = groupmedicinetotalprice;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * Arguments come in the order name, model, number, price; all are strings, so swapping two of
     * them compiles without any warning.
     */
    public MedicineFeeList(String name, String model, String number, String price) {
        this.name = name;
        this.model = model;
        this.number = number;
        this.price = price;
    }

    public MedicineFeeList() {
    }
}
