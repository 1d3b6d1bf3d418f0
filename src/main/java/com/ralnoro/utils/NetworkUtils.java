/*
 * Static helpers that query Android for the active network's state and read the device's Wi-Fi
 * hardware address. Both connectivity checks query ConnectivityManager once and return false when
 * no active network is reported. The address lookup uses WifiManager before Android M and
 * otherwise scans network interfaces for wlan0.
 */
package com.ralnoro.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public final class NetworkUtils {

    public enum NetworkType {
        UNKNOW, WIFI, MOBILE
    }

    /**
     * Requires an active network that is both connected and available; any exception during the
     * lookup is swallowed and yields false.
     */
    public static boolean isNetworkAvailable(Context c) {
        try {
            ConnectivityManager cmgr
                    = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cmgr.getActiveNetworkInfo();
            if (info != null && info.isConnected() && info.isAvailable()) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * @return whether there is Wifi connected at the moment.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connect = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connect != null) {
            NetworkInfo network = connect.getActiveNetworkInfo();
            // The type name must equal "WIFI" exactly, so any other active type returns false.
            if (network != null && network.getTypeName().equals("WIFI") &&
                    network.isConnected()) {
                return true;
            }
        }
        return false;
    }

    public static String getMacAddress() {
        // Delegates with the context held in AppContextHolder; from Android M on that context is
        // not consulted.
        return getWifiMacAddress(common.AppContextHolder.context);
    }

    public static String getWifiMacAddress(Context context) {
        String macAddress = "";
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo mWifiInfo = null;
            if (mWifiManager != null) {
                mWifiInfo = mWifiManager.getConnectionInfo();
            }
            macAddress = mWifiInfo.getMacAddress();
        } else {
            try {
                List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface nif : interfaces) {
                    // Only an interface named wlan0, case-insensitively, is used; the first match
                    // returns immediately.
                    if (!"wlan0".equalsIgnoreCase(nif.getName())) continue;
                    byte[] mac = nif.getHardwareAddress();
                    if (mac == null) {
                        return "";
                    }
                    StringBuilder buf = new StringBuilder();
                    // Each byte becomes two upper-case hex digits plus a colon, so six bytes give
                    // 18 chars, then 17 after trimming.
                    for (byte aMac : mac) buf.append(String.format("%02X:", aMac));
                    if (buf.length() > 0) buf.deleteCharAt(buf.length() - 1);
                    return buf.toString();
                }
            } catch (Exception e) {
                // Failures are only printed; the method then returns the empty default.
                System.out.println("getWifiMacAddress:" + e);
            }
        }
        return macAddress;
    }

}
