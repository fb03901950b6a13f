/*
 * Holds a single checkprojectname string, null until set, with one getter and setter.
 */
package com.alvatix.susannursing.bean;

public class JCHYMedicineDetail {
    private String checkprojectname;

    public String getCheckprojectname() {
        return checkprojectname;
    }

    public void setCheckprojectname(String checkprojectname) {
        this.checkprojectname = checkprojectname;
    }
}
