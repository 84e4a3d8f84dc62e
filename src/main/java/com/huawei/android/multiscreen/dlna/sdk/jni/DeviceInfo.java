/*
 * Holds a DLNA device's product code, UDN and base URL, set through setters and read back through
 * getters or toString.
 */
package com.huawei.android.multiscreen.dlna.sdk.jni;

public class DeviceInfo {
    private int deviceProduct;
    private String udn;
    private String baseUrl;
    private String iconUrl;


    public String getUDN() {
        return udn;
    }


    public void setUDN(String udn) {
        this.udn = udn;
    }


    public String getBaseUrl() {
        return baseUrl;
    }


    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }


    public int getDeviceProduct() {
        return deviceProduct;
    }


    public void setDeviceProduct(int deviceProduct) {
        this.deviceProduct = deviceProduct;
    }


    @Override
    public String toString() {
        // With deviceProduct 1, udn "abc" and no base URL set, this prints
        // {deviceProduct:1,udn:abc,baseUrl:null,iconUrl:}.
        return "{deviceProduct:" + deviceProduct + ",udn:" + udn + ",baseUrl:"
                + baseUrl + ",iconUrl:}";

    }

}
