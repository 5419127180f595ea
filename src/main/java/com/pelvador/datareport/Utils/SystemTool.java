/*
 * Reads device facts through Android system services: the OS release, the active network type and
 * the IMEI. The network and IMEI lookups return a fallback string when the service, the network or
 * the permission is missing.
 */
package com.pelvador.datareport.Utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

public class SystemTool {

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 当前网络类型,如 WIFI、MOBILE;无网络时为 NONE
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A network that exists but is not connected also reports NONE; otherwise the type name
        // comes from NetworkInfo.
        return info == null || !info.isConnected() ? "NONE" : info.getTypeName();
    }

    /**
     * 设备 IMEI,没有权限或系统不允许时返回 ""
     */
    public static String getIMEI(Context context) {
        // The catch covers a system that refuses the call even when the permission is granted, and
        // a null id also becomes "".
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }
}
