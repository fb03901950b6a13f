/*
 * Holds a city's int id, its name and the int parentid, each readable through a getter with no
 * setter.
 */
package com.alvatix.susannursing.bean;

/**
 * 城市，parentid为省份id（assets/area.json，Gson填充）
 */
public class City {
    private int cityid;
    private String cityname;
    private int parentid;

    public int getCityid() {
        return cityid;
    }

    public String getCityname() {
        return cityname;
    }

    public int getParentid() {
        return parentid;
    }
}
