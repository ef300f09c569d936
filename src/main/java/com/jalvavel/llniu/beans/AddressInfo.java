/*
 * Region record with only getters, holding an id and the name that AddressCityAdapter shows.
 */
package com.jalvavel.llniu.beans;

/**
 * 地区：省或市
 */
public class AddressInfo {

    private String region_id;
    private String region_name;

    public String getRegion_id() {
        return region_id;
    }

    public String getRegion_name() {
        return region_name;
    }
}
