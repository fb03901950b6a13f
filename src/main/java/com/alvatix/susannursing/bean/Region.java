/*
 * Holds a region's int id, its name and the int parentid, each through a getter with no setter.
 */
package com.alvatix.susannursing.bean;

/**
 * 区县，parentid为城市id（assets/area.json，Gson填充）
 */
public class Region {
    private int regionid;
    private String regionname;
    private int parentid;

    public int getRegionid() {
        return regionid;
    }

    public String getRegionname() {
        return regionname;
    }

    public int getParentid() {
        return parentid;
    }
}
