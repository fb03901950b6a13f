/*
 * Holds a province's int id and its name, each through a getter with no setter.
 */
package com.alvatix.susannursing.bean;

/**
 * 省份（assets/area.json，Gson填充）
 */
public class Province {
    private int provinceid;
    private String provincename;

    public int getProvinceid() {
        return provinceid;
    }

    public String getProvincename() {
        return provincename;
    }
}
