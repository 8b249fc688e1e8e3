/*
 * Reads display metrics, device identifiers and network details from Android system services. Each
 * method stands alone and no state is shared. Values the system may withhold come back as null
 * instead of throwing. getNetworkType reuses NetworkUtils.activeNetwork, so both classes judge
 * connectivity the same way.
 */
package com.nordelor.changreader.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Screen, device and network details for the splash ad request, and the version name for About.
 */
public class AppUtils {

    public static int getScreenWidth(Context context) {
        // Pixels from the current display metrics, which follow the current orientation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Dots per inch, e.g. 480 on an xxhdpi screen.
     */
    public static int getScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * The system's ANDROID_ID, or null.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The IMEI, or null when the phone-state permission is missing or the system withholds it.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // The null check covers a missing telephony service. The catch covers the permission
            // being absent at run time.
            return manager != null ? manager.getDeviceId() : null;
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * The Wi-Fi MAC address as the system reports it, or null without Wi-Fi.
     */
    @SuppressLint("HardwareIds")
    public static String getMacAddress(Context context) {
        // Uses the application context, because asking an activity context for the Wi-Fi service
        // can leak that activity on older Android versions.
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager != null ? manager.getConnectionInfo() : null;
        // On Android 6 and later the system returns a fixed placeholder value here instead of the
        // hardware address.
        return info != null ? info.getMacAddress() : null;
    }

    /**
     * 0 no network, 1 Wi-Fi, 2 2G, 3 3G, 4 4G, 5 5G, 6 any other connection.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = NetworkUtils.activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Wi-Fi is checked before the mobile subtype, so a Wi-Fi connection never reaches the
        // switch.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        // Ethernet and any other non-mobile type land here.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return 6;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 2;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 4;
            // NETWORK_TYPE_NR is a compile-time constant that is inlined, so devices without 5G
            // support simply never report it.
            case TelephonyManager.NETWORK_TYPE_NR:
                return 5;
            // Every subtype not named above counts as 3G, including UMTS, HSPA, EVDO and
            // NETWORK_TYPE_UNKNOWN.
            default:
                return 3;
        }
    }

    /**
     * The first IPv4 address of an interface that is up and not loopback, or null.
     */
    public static String getIpAddress(Context context) {
        try {
            // Interfaces are checked in the order the system lists them. With both Wi-Fi and
            // mobile data up, that order decides which address is returned.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    // IPv6 addresses are skipped, so an interface with only IPv6 yields nothing
                    // and the search moves on.
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            LogUtils.error("AppUtils", e.toString());
        }
        return null;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Gives an empty string, not null, when the package cannot be read.
            return "";
        }
    }
}
