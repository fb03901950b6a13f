/*
 * Describes one prescribed item with ten strings: name, model and number, the usage fields
 * usenumber, usedays, usetype and usetimes, then groupmedicinename, groupmedicinemodel and memo.
 * All values are stored and returned unchanged and none is parsed or checked, so usedays and the
 * other usage fields may hold any text or null.
 */
package com.alvatix.susannursing.bean;

public class PrescriptionList {
    private String name;
    private String model;
    private String number;
    /**
     * usenumber, usedays, usetype and usetimes are independent strings; nothing here combines them
     * or checks that all four are present.
     */
    private String usenumber;
    private String usedays;
    private String usetype;
    private String usetimes;

    private String groupmedicinename;
    private String groupmedicinemodel;
    private String memo;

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

    public String getUsenumber() {
        return usenumber;
    }

    public void setUsenumber(String usenumber) {
        this.usenumber = usenumber;
    }

    public String getUsedays() {
        return usedays;
    }

    public void setUsedays(String usedays) {
        this.usedays = usedays;
    }

    public String getUsetype() {
        return usetype;
    }

    public void setUsetype(String usetype) {
        this.usetype = usetype;
    }

    public String getUsetimes() {
        return usetimes;
    }

    public void setUsetimes(String usetimes) {
        this.usetimes = usetimes;
    }

    public String getGroupmedicinename() {
        return groupmedicinename;
    }

    public void setGroupmedicinename(String groupmedicinename) {
        this.groupmedicinename = groupmedicinename;
    }

    public String getGroupmedicinemodel() {
        return groupmedicinemodel;
    }

    public void setGroupmedicinemodel(String groupmedicinemodel) {
        this.groupmedicinemodel = groupmedicinemodel;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    /**
     * Takes all ten values in declaration order. Because each one is a String, passing usedays
     * where usenumber belongs still compiles and stores it in the wrong field.
     */
    public PrescriptionList(String name, String model, String number, String usenumber, String usedays, String usetype, String usetimes, String groupmedicinename, String groupmedicinemodel, String memo) {
        this.name = name;
        this.model = model;
        this.number = number;
        this.usenumber = usenumber;
        this.usedays = usedays;
        this.usetype = usetype;
        this.usetimes = usetimes;
        this.groupmedicinename = groupmedicinename;
        this.groupmedicinemodel = groupmedicinemodel;
        this.memo = memo;
    }

    /**
     * Leaves all ten fields null for later setters.
     */
    public PrescriptionList() {
    }
}
