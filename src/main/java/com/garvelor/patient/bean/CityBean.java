/*
 * Holds one city record as six plain string fields behind getter and setter pairs. Nothing is
 * parsed, validated or derived, so each getter returns exactly what its setter last stored, or
 * null if it was never set.
 */
package com.garvelor.patient.bean;

/**
 * A city from the server's city list (kept in DataCenter). All values are strings as sent.
 */
public class CityBean {

    private String cityId;
    /**
     * cityIndex is stored as text, so sorting it as a String compares characters and puts "10"
     * before "9" unless the caller parses it first.
     */
    private String cityIndex;
    private String id;
    private String isShow;
    private String name;
    private String provinceId;

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityIndex() {
        return cityIndex;
    }

    public void setCityIndex(String cityIndex) {
        this.cityIndex = cityIndex;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIsShow() {
        return isShow;
    }

    public void setIsShow(String isShow) {
        this.isShow = isShow;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }
}
