/*
 * Downloads an advertised APK through the system DownloadManager, installs it when the download
 * completes, and deletes the file once the matching package is installed. At each of these steps
 * it reports the tracking URLs with the click id. start packs the two beans into an intent, and
 * onStartCommand turns them into a DownloadInfo. enqueueDownload then records that DownloadInfo in
 * the downloads map under the DownloadManager id. The two receivers registered in onCreate look
 * entries up first by that id, then by package name, which is only known after the finished
 * archive has been parsed.
 */
package com.nordelor.changreader.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import com.nordelor.changreader.bean.ADResponseBean;
import com.nordelor.changreader.bean.ADRetBean;
import com.nordelor.changreader.config.AppPaths;
import com.nordelor.changreader.presenter.AdTracker;
import com.nordelor.changreader.utils.ApkInstaller;
import com.nordelor.changreader.utils.FileUtils;
import com.nordelor.changreader.utils.LogUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadAppService extends Service {

    private PackageManager packageManager;
    private DownloadManager downloadManager;

    /**
     * These extra keys must match the ones read in onStartCommand, including the hyphen in
     * "ad_ret-bean"; both beans travel as serializable extras.
     */
    public static void start(Context context, ADResponseBean.ADBean adBean, ADRetBean adRetBean) {
        Intent intent = new Intent(context, DownloadAppService.class);
        intent.putExtra("ad_bean",adBean);
        intent.putExtra("ad_ret-bean",adRetBean);
        context.startService(intent);
    }

    /**
     * Entries are added in enqueueDownload and never removed in this class. The package receiver
     * scans every entry each time.
     */
    private Map<Long,DownloadInfo> downloads = new HashMap<>();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        packageManager = getPackageManager();
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        IntentFilter downloadComplete = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(downloadCompleteReceiver, downloadComplete);
        IntentFilter appComplete = new IntentFilter();
        appComplete.addAction("android.intent.action.PACKAGE_ADDED");
        appComplete.addAction("android.intent.action.PACKAGE_REPLACED");
        appComplete.addDataScheme("package");
        registerReceiver(packageAddedReceiver, appComplete);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(downloadCompleteReceiver);
        unregisterReceiver(packageAddedReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system delivers a null intent when it restarts a sticky service. There is nothing to
        // download then.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        ADResponseBean.ADBean adBean = (ADResponseBean.ADBean) intent.getSerializableExtra("ad_bean");
        ADRetBean adRetBean = (ADRetBean) intent.getSerializableExtra("ad_ret-bean");
        // The constructor takes its lists in the order complete, install, start. So t3 becomes the
        // completion trackers, t4 the install trackers and t5 the start trackers.
        DownloadInfo downloadInfo = new DownloadInfo(adRetBean.data.dstlink,adRetBean.data.clickid,adBean.t3,adBean.t4,adBean.t5);
        enqueueDownload(downloadInfo);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Example: a URL ending in "?fsname=reader.apk" yields the text after fsname= up to the last
     * ".apk" plus ".apk", which is "reader.apk". A URL without the marker ending in
     * "/files/reader.apk" yields the last segment, also "reader.apk". Without ".apk", lastIndexOf
     * returns -1 and substring throws. A null URL also throws. Either failure falls back to the
     * current time formatted yyyy-MM-dd-HH-mm-ss plus ".apk".
     */
    public String extractFileName(String apkUrl) {
        String fileName = null;
        try {
            int prefix = apkUrl.indexOf("fsname=");
            int suffix = apkUrl.lastIndexOf(".apk");
            // Without the fsname= marker the name is the URL's last path segment.
            fileName = prefix < 0 ? apkUrl.substring(apkUrl.lastIndexOf('/') + 1, suffix)
                    : apkUrl.substring(prefix+"fsname=".length(), suffix);
            fileName += ".apk";
        } catch (Exception e) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
            fileName = dateFormat.format(new Date()) + ".apk";
        }
        return fileName;
    }

    public long enqueueDownload(DownloadInfo info) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(info.url));
        // The directory is created, with any missing parents, before the request names a file
        // inside it; the mkdirs result is not checked.
        File downloadDir = new File(AppPaths.downloadDir);
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }
        String apkFileName = extractFileName(info.url);
        request.setDestinationUri(Uri.fromFile(new File(downloadDir,apkFileName)));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        // Start trackers are reported before enqueue, so they are sent even if the enqueue call
        // throws.
        AdTracker.reportWithClickId(info.startTrackUrls,info.clickId);
        long id = downloadManager.enqueue(request);
        File apkFile = new File(downloadDir,apkFileName);
        // The id and absolute path are kept so the completion receiver can find the file from the
        // id its broadcast carries.
        info.downloadId = id;
        info.apkPath = apkFile.getAbsolutePath();
        downloads.put(id,info);
        LogUtils.debug("DownloadAppService",apkFile.getAbsolutePath());
        return id;
    }

    private BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                // Any id not in the map leaves apkPath empty, so nothing is installed and only an
                // error is logged. This includes -1, used when the extra is absent.
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                String apkPath = "";
                DownloadInfo info = downloads.get(id);
                if (info != null) {
                    AdTracker.reportWithClickId(info.completeTrackUrls,info.clickId);
                    apkPath = info.apkPath;
                }
                LogUtils.debug("DownloadAppService", "apkPath = "+apkPath);
                if (!apkPath.isEmpty()) {
                    // The package name is read from the downloaded archive itself so the later
                    // package-added broadcast can be matched to this download.
                    PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
                    if (packageInfo != null) {
                        info.packageName = packageInfo.packageName;
                    }
                    ApkInstaller.install(context, apkPath);
                } else {
                    LogUtils.error("DownloadAppService", "apkPath is null");
                }
            }
        }
    };

    private BroadcastReceiver packageAddedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED") || intent.getAction().equals("android.intent.action.PACKAGE_REPLACED")) {
                // The data string has the form "package:<name>", and substring(8) drops the
                // eight-character "package:" prefix.
                String apkPkgName = intent.getDataString().substring(8);
                LogUtils.debug("DownloadAppService","apkPkgName = "+apkPkgName);
                // Every entry whose recorded package matches gets its APK deleted and its install
                // trackers reported. A failed delete is only logged, and the report is still sent.
                for (DownloadInfo info : downloads.values()) {
                    if (TextUtils.equals(info.packageName, apkPkgName)) {
                        try {
                            FileUtils.deleteFile(new File(info.apkPath));
                        } catch (Exception e) {
                            LogUtils.error("DownloadAppService", e.toString());
                        }
                        AdTracker.reportWithClickId(info.installTrackUrls,info.clickId);
                    }
                }
            }
        }
    };

    /**
     * Holds one download's state. The URL, click id and per-stage tracker lists come from the ad;
     * the id and path are set by enqueueDownload, and the package name by the completion receiver.
     */
    public static class DownloadInfo {
        public String url;
        public String apkPath;
        public String packageName;
        public List<String> startTrackUrls;
        public List<String> completeTrackUrls;
        public List<String> installTrackUrls;
        public String clickId;
        public long downloadId;

        public DownloadInfo(String url, String clickId, List<String> completeTrackUrls, List<String> installTrackUrls, List<String> startTrackUrls) {
            this.url = url;
            this.clickId = clickId;
            this.completeTrackUrls = completeTrackUrls;
            this.installTrackUrls = installTrackUrls;
            this.startTrackUrls = startTrackUrls;
        }
    }
}
