/*
 * Starts a system activity with ACTION_VIEW: either for an APK file, with the package-archive MIME
 * type, or for a plain link. Both add FLAG_ACTIVITY_NEW_TASK, so they can be called from a
 * non-activity context such as the application.
 */
package com.nordelor.changreader.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.nordelor.changreader.config.AppPaths;

import java.io.File;

/**
 * Hands an APK to the system installer, or a link to the browser.
 */
public class ApkInstaller {

    /**
     * From Android 7 the file goes through the FileProvider named by AppPaths.fileProviderAuthority,
     * with read permission granted to the installer.
     */
    public static void install(Context context, String apkPath) {
        File apk = new File(apkPath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, AppPaths.fileProviderAuthority, apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Throws ActivityNotFoundException when no app handles the intent. Nothing here catches
        // it.
        context.startActivity(intent);
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
