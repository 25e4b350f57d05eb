/*
 * Tracks whether the device has a usable network and classifies the active connection. getApnType
 * asks ConnectivityManager for the active network, records the connected flag that isAvailable
 * returns and the static VPN_NAME, and returns a Type. The flag starts as true and changes only
 * when getApnType runs, so isAvailable is only as fresh as the last getApnType call. The other
 * methods query the system on their own and do not touch this state.
 */
package com.android.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.daltanor.payment.util.LogUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetworkState {
    private static final String tag = NetworkState.class.getSimpleName();

    public static enum Type {
        /**
         * WIFI for Wi-Fi, CTWAP for the exact APN name ctwap, WAP for names matched by APN_WAP,
         * and NET for all other cases.
         */
        WIFI, NET, WAP, CTWAP
    }

    /**
     * 判断手机是不是有网
     **/
    private boolean connected = true;
    private int apnType = 0;
    private String apnTypeName = "cmnet";
    /**
     * Used with contains, so any substring of this joined string counts as WAP: cmwap, uniwap and
     * 3gwap match, and so does a shorter name such as wap.
     */
    public static final String APN_WAP = "cmwapuniwap3gwap";
    /**
     * Static and shared by all instances: it holds the last seen network name, which is "WIFI",
     * the mobile APN extra info, or "NONE".
     */
    public static String VPN_NAME = "WIFI";

    private void debug(String str) {
        LogUtils.logDebug(tag, str);
    }

    /**
     * 此方法获取区域网ip
     *
     * @param context
     * @return
     */
    private String getWIFIIPAddress(Context context) {
        // Turns Wi-Fi on if it is disabled before reading the connection info.
        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        return intToIp(ipAddress);
    }

    private String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "."
                + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
    }

    /**
     * 获取APN类型.
     *
     * @param context the context
     * @return the apn type
     */
    public Type getApnType(Context context) {
        // NET is returned when nothing matches, including no network, an exception, a mobile APN
        // with empty extra info, and network types other than Wi-Fi and mobile.
        Type type = Type.NET;
        try {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info != null && info.isAvailable()) {
                connected = true;
                debug(info.toString());
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    VPN_NAME = "WIFI";
                    type = Type.WIFI;
                } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    // The extra info may be null or empty; then the type stays NET and VPN_NAME
                    // keeps that empty value.
                    VPN_NAME = info.getExtraInfo();
                    if (!TextUtils.isEmpty(VPN_NAME)) {
                        // The exact ctwap check must come first, because ctwap also contains wap
                        // and could be mistaken for a plain WAP match.
                        if (VPN_NAME.equals("ctwap")) {
                            type = Type.CTWAP;
                        } else if (APN_WAP.contains(VPN_NAME)) {
                            type = Type.WAP;
                        } else {
                            type = Type.NET;
                        }
                    }
                }
            } else {
                VPN_NAME = "NONE";
                connected = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return type;
    }

    /**
     * Gets the local ip address.
     *
     * @return the local ip address
     */
    public String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // Returns the first non-loopback address in enumeration order, which may be
                    // IPv4 or IPv6.
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException e) {
            debug(e.toString());
        }
        // A single space, not an empty string, means no address was found or the interfaces could
        // not be listed.
        return " ";
    }

    /**
     * 查看手机是否可以上网.
     *
     * @return true, if successful
     */
    public boolean isAvailable() {
        return connected;
    }
    public boolean isWIFI(Context context) {
        ConnectivityManager connectMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = connectMgr.getActiveNetworkInfo();
        // Unlike getApnType, this also requires the Wi-Fi network to be connected and not just
        // available.
        return mNetworkInfo != null && mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI && mNetworkInfo.isConnected();
    }
}
