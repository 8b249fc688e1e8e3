/*
 * Describes a version check as package name, version code and channel. Both factories read the
 * package name from ChangReaderApplication.getAppContext(), so they need the context that onCreate
 * stores. The no-argument factory asks PackageManager for this app's own version code and uses
 * channel "normal".
 */
package com.nordelor.changreader.bean;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.nordelor.changreader.application.ChangReaderApplication;

public class VersionRequest {
    public String pkg;
    public int version;
    public String channel;

    public VersionRequest() {
    }

    public VersionRequest(String pkg, int version, String channel) {
        this.pkg = pkg;
        this.version = version;
        this.channel = channel;
    }

    public static VersionRequest newVersionRequest(int version, String channel) {
        return new VersionRequest(ChangReaderApplication.getAppContext().getPackageName(), version, "normal");
    }

    public static VersionRequest newVersionRequest() {
        // 1 is kept when the lookup throws NameNotFoundException or returns null.
        int versionCode = 1;
        try {
            // Flag 0 asks for no extra PackageInfo data; only versionCode is read.
            PackageInfo packageInfo = ChangReaderApplication.getAppContext().getPackageManager()
                    .getPackageInfo(ChangReaderApplication.getAppContext().getPackageName(), 0);
            if (packageInfo != null) {
                versionCode = packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return new VersionRequest(ChangReaderApplication.getAppContext().getPackageName(), versionCode, "normal");
    }
}
