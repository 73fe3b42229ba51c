// Stand-in for Baidu location's BDLocation: one location fix (type, city, country code).
package com.baidu.location;

public class BDLocation {
    /** Located through the network. */
    public static final int TypeNetWorkLocation = 161;
    /** The location server failed. */
    public static final int TypeServerError = 167;

    private int locType;
    private String city;
    private String countryCode;

    public BDLocation() {
    }

    public BDLocation(int locType, String city, String countryCode) {
        this.locType = locType;
        this.city = city;
        this.countryCode = countryCode;
    }

    public int getLocType() {
        return locType;
    }

    public String getCity() {
        return city;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
