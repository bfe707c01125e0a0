package com.privolor.keyboard.data;

/** The geolocation service's answer for the caller's address. */
public class GeoLocationResponse {

    private String regionName;

    public String getRegionName() {
        return regionName;
    }
}
