/*
 * Wraps the application's WifiManager. getScanResult turns the scan results the system already
 * holds into WifiInfomation entries. connectToSsid builds a WifiConfiguration for a chosen
 * network, adds it and enables it. Nothing here starts a scan, so the list shows whatever scan ran
 * last, and it is empty when getScanResults returns null.
 */
package com.huawei.remote.liveroom.impl;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.huawei.remote.liveroom.WifiInfomation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Lists the Wi-Fi networks of the last scan and joins one by SSID and password.
 */
public class WifiAdmin {
    private WifiManager mWifiManager;

    public WifiAdmin(Context context) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);
    }

    /**
     * One entry per scan result, with the encryption mode read from its capabilities.
     */
    public Collection<WifiInfomation> getScanResult() {
        List<WifiInfomation> list = new ArrayList<WifiInfomation>();
        List<ScanResult> results = mWifiManager.getScanResults();
        if (results != null) {
            for (ScanResult result : results) {
                WifiInfomation info = new WifiInfomation(result.SSID);
                String caps = result.capabilities == null ? "" : result.capabilities;
                // WPA is tested first, so capabilities such as "[WPA2-PSK-CCMP][ESS]" map to WPA.
                // A network with neither WPA nor WEP keeps the encryption mode that
                // WifiInfomation's constructor gave it.
                if (caps.contains("WPA")) {
                    info.setEncryptMode(WifiInfomation.ENCRYPT_MODE_WPA);
                } else if (caps.contains("WEP")) {
                    info.setEncryptMode(WifiInfomation.ENCRYPT_MODE_WEP);
                }
                list.add(info);
            }
        }
        return list;
    }

    /**
     * encryptType is one of the WifiInfomation.ENCRYPT_MODE_* values. Returns whether the network
     * was added and enabled.
     */
    public boolean connectToSsid(String ssid, String password, int encryptType) {
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration takes a text SSID and text keys inside double quotes, so an SSID of
        // Home is stored as "Home" with the quotes included.
        config.SSID = "\"" + ssid + "\"";
        if (encryptType == WifiInfomation.ENCRYPT_MODE_WPA) {
            config.preSharedKey = "\"" + password + "\"";
        } else if (encryptType == WifiInfomation.ENCRYPT_MODE_WEP) {
            config.wepKeys[0] = "\"" + password + "\"";
            config.wepTxKeyIndex = 0;
            // KeyMgmt.NONE together with a WEP key in slot 0 configures WEP; in the open branch
            // below, with no key, the same setting means no security.
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        int networkId = mWifiManager.addNetwork(config);
        // addNetwork returns -1 on failure, and in that case enableNetwork is skipped. Passing
        // true to enableNetwork disables other networks, so the device tries this one.
        return networkId != -1 && mWifiManager.enableNetwork(networkId, true);
    }
}
