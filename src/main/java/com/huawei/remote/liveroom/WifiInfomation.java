/*
 * Holds one Wi-Fi network's SSID, encryption mode and password; only the SSID is fixed at
 * construction.
 */
package com.huawei.remote.liveroom;

public class WifiInfomation {
    public static final int ENCRYPT_MODE_ESS = 0;
    public static final int ENCRYPT_MODE_WPA = 1;
    public static final int ENCRYPT_MODE_WEP = 2;

    private String mSsid = null;
    /**
     * Defaults to 0, which is ENCRYPT_MODE_ESS. setEncryptMode does not check the value against
     * the three constants.
     */
    private int encryptMode = 0;
    private String password = null;

    public WifiInfomation(String ssid) {
        mSsid = ssid;
    }

    public void setEncryptMode(int value) {
        encryptMode = value;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getEncryptMode() {
        return encryptMode;
    }

    public String getPassword() {
        return password;
    }

    public String getSsid() {
        return mSsid;
    }
}
