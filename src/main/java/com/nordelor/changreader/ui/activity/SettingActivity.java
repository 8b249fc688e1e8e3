/*
 * Drives the settings screen: opening reading settings, clearing the cache, and checking for,
 * downloading and installing an app update. Clicks go to a SettingPresenter, which answers through
 * the UpdateContract.View callbacks such as showCacheSize, showUpdateInfo and showApkDownloaded.
 * Download progress arrives separately as ProgressEvent posts on the event bus. The update path
 * runs from onClick to checkVersion and then showUpdateInfo. From there it goes either to the
 * install dialog, when the APK for that version is already on disk, or to the update dialog,
 * downloadApk and the progress dialog. Either way it ends in installApk, which refuses a package
 * whose signing certificates differ from this app's. versionBody is the state shared along this
 * path.
 */
package com.nordelor.changreader.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordelor.changreader.R;
import com.nordelor.changreader.api.BookApi;
import com.nordelor.changreader.api.ClientFactory;
import com.nordelor.changreader.application.ChangReaderApplication;
import com.nordelor.changreader.bean.VersionContent;
import com.nordelor.changreader.bean.VersionRequest;
import com.nordelor.changreader.config.AppPaths;
import com.nordelor.changreader.contract.UpdateContract;
import com.nordelor.changreader.event.EventPoster;
import com.nordelor.changreader.event.FlagEvent;
import com.nordelor.changreader.event.ProgressEvent;
import com.nordelor.changreader.presenter.SettingPresenter;
import com.nordelor.changreader.utils.ApkInstaller;
import com.nordelor.changreader.utils.FileUtils;
import com.nordelor.changreader.utils.LogUtils;
import com.nordelor.changreader.utils.ToastUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.ThreadMode;

public class SettingActivity extends BaseActivity implements View.OnClickListener, UpdateContract.View {
    private RelativeLayout readSettingView;
    private RelativeLayout clearCacheView;
    private RelativeLayout checkUpdateView;
    private TextView versionCodeView;
    private TextView cacheSizeView;
    /**
     * Installed app's version code and name, read in initData and sent with each update check;
     * they stay 0 and null if the package lookup throws.
     */
    private int versionCode;
    private String versionName;
    /**
     * Version name shown in the version row: it first comes from the launching intent and is later
     * replaced by the name returned from an update check.
     */
    private String newVersion;
    /**
     * Latest update data, set only by a successful showUpdateInfo; the dialogs, the download and
     * installApk all read its versionName or url, so they depend on that check having run.
     */
    private VersionContent.VersionBody versionBody;
    /**
     * Whether the version row shows the red hint icon when the screen opens; taken from the
     * intent.
     */
    private boolean showHint;

    private SettingPresenter presenter;
    /**
     * Download progress dialog; it is non-null only while a download is being shown, and
     * updateDownloadProgress checks exactly that before touching it.
     */
    ProgressDialog progressDialog = null;

    /**
     * Starts this screen with the extras that initData reads back under the same keys, showhint
     * and newversion.
     */
    public static void start(Context context, boolean showHint, String newVersion) {
        context.startActivity(new Intent(context, SettingActivity.class)
                .putExtra("showhint", showHint)
                .putExtra("newversion", newVersion));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void initToolbar() {
        toolbar.setLeftIcon(ContextCompat.getDrawable(this, R.drawable.rank_list_back_menu_icon));
        toolbar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingActivity.this.finish();
            }
        });
        getSupportActionBar().setTitle(R.string.nav_setting_text);

    }

    @Override
    public void initViews() {
        readSettingView = (RelativeLayout) findViewById(R.id.read_setting);
        readSettingView.setOnClickListener(this);

        checkUpdateView = (RelativeLayout) findViewById(R.id.check_update);
        checkUpdateView.setOnClickListener(this);
        versionCodeView = (TextView) findViewById(R.id.version_code);
        // Reads showHint and newVersion, so it expects initData to have run before initViews.
        updateVersionHint(showHint);

        cacheSizeView = (TextView) findViewById(R.id.cache_size_tv);
        clearCacheView = (RelativeLayout) findViewById(R.id.clear_cache);
        clearCacheView.setOnClickListener(this);

        progressBar = (ProgressBar) findViewById(R.id.loading_progress_bar);

        // Registers for event-bus posts so updateDownloadProgress receives ProgressEvents;
        // onDestroy unregisters.
        EventPoster.register(this);
        initPresenter();
    }

    private void initPresenter() {
        presenter = new SettingPresenter(BookApi.getInstance(
                ClientFactory.createDefaultClient()));
        presenter.attachView(this);
        // Asks for the cache size right away; the result comes back through showCacheSize.
        presenter.loadCacheSize();
    }

    @Override
    public void initData() {
        ChangReaderApplication.getAppComponent(this).inject(this);
        showHint = getIntent().getBooleanExtra("showhint", false);
        newVersion = getIntent().getStringExtra("newversion");
        try {
            // If the lookup throws, only the stack trace is printed and versionCode and
            // versionName keep their defaults.
            versionCode = getPackageManager().getPackageInfo(getPackageName(),
                    0).versionCode;
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Identifies the clicked row by comparing references with the stored views.
        if (v == checkUpdateView) {
            // Clears the red hint and posts FlagEvent(false) for other subscribers before
            // checking; the progress indicator is hidden again in showUpdateInfo, showError or
            // showMessage.
            updateVersionHint(false);
            EventPoster.post(new FlagEvent(false));
            showProgress();
            presenter.checkVersion(VersionRequest.newVersionRequest(versionCode, versionName));
        } else if (v == clearCacheView) {
            showClearCacheDialog();
        }else if (v==readSettingView){
            ReadSettingActivity.start(this);
        }
    }

    /**
     * Offers the update named in versionBody. Confirming starts the presenter's download and opens
     * the progress dialog; cancelling only closes the dialog.
     */
    private void showUpdateDialog() {
        new AlertDialog.Builder(context).setTitle(
                "提示")
                .setMessage("发现新版本" + versionBody.versionName + "，是否更新")
                .setPositiveButton(getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                presenter.downloadApk(versionBody.url,
                                        versionBody.versionName);
                                showDownloadProgress();
                            }
                        })
                .setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    /**
     * Used instead of the update dialog when the APK for the offered version already exists, so
     * confirming installs it without downloading again.
     */
    private void showInstallDialog() {
        new AlertDialog.Builder(context).setTitle(
                "提示")
                .setMessage("最新版本已下载，是否安装？")
                .setPositiveButton(getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                installApk();
                            }
                        })
                .setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    private void showDownloadProgress() {
        // Creates the dialog once per download, because dismissDownloadProgress nulls it. It
        // cannot be cancelled by back or an outside touch, so its Cancel button, which also
        // cancels the presenter's download, is the user's only way out.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setTitle("正在下载，请稍后");
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            presenter.cancelDownload();
                            dismissDownloadProgress();
                        }
                    });
            progressDialog.setCancelable(false);
        }
        // Resets the bar to 0 of 100, matching the percentage that updateDownloadProgress
        // computes.
        progressDialog.setProgress(0);
        progressDialog.setMax(100);
        progressDialog.show();


    }

    /**
     * Does nothing when no dialog exists, so the error and message callbacks can call it whether
     * or not a download is running.
     */
    private void dismissDownloadProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Asks before clearing; only confirming calls the presenter's clearCache.
     */
    private void showClearCacheDialog() {
        new AlertDialog.Builder(context).setTitle(
                "提示")
                .setMessage("是否清除本地缓存？")
                .setPositiveButton(getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                presenter.clearCache();
                            }
                        })
                .setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    /**
     * The text is replaced only when a version name is known; with a null or empty newVersion the
     * layout's own text stays. The flag adds or removes the red icon at the right end, with 6 px
     * or 0 padding.
     */
    private void updateVersionHint(boolean showHint) {
        if (!TextUtils.isEmpty(newVersion)) {
            versionCodeView.setText(getString(R.string.new_version_format, newVersion));
        }
        if (showHint) {
            versionCodeView.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(this, R.drawable.hint_red_icon), null);
            versionCodeView.setCompoundDrawablePadding(6);
        } else {
            versionCodeView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            versionCodeView.setCompoundDrawablePadding(0);
        }
    }

    @Override
    public void showCacheSize(String size) {
        // Does nothing if the view has not been found.
        if (cacheSizeView != null) {
            cacheSizeView.setText(size);
        }
    }

    @Override
    public void showUpdateInfo(VersionContent versionContent) {
        hideProgress();
        // A response with ok false is taken as no update being available and is shown only as a
        // toast.
        if (versionContent.ok) {
            versionBody = versionContent.data;
            newVersion = versionBody.versionName;
            // FileUtils.hasApkFile decides whether an earlier download of this version can be
            // installed directly.
            if (FileUtils.hasApkFile(versionBody.versionName)) {
                showInstallDialog();
            } else {
                showUpdateDialog();
            }
        } else {
            ToastUtils.show(this, "已是最新版本");
        }
    }

    @Override
    public void showApkDownloaded() {
        dismissDownloadProgress();
        installApk();
    }

    @Override
    public void complete() {

    }

    @Override
    public void showError(String message) {
        // Hides both indicators without telling the user; showMessage does the same and also shows
        // the message.
        hideProgress();
        dismissDownloadProgress();
    }

    @Override
    public void showMessage(String message) {
        hideProgress();
        dismissDownloadProgress();
        ToastUtils.show(this, message);
    }

    /**
     * Runs on the main thread because it updates the dialog.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void updateDownloadProgress(ProgressEvent progressEvent) {
        LogUtils.debug(tag, "totalBytesRead = " + progressEvent.current + "---" + progressEvent.total);
        if (progressDialog != null) {
            // Percentage of bytes read, multiplied by 100L before dividing so integer division
            // does not truncate early. For example, 512 of 2048 bytes gives 51200 / 2048 = 25. At
            // exactly 100 the title changes to say installation is being prepared.
            int progress = (int) ((progressEvent.current * 100L) / progressEvent.total);
            progressDialog.setProgress(progress);
            if (progress == 100) {
                progressDialog.setTitle("下载完成，正在准备安装");
            }
        }

    }


    /**
     * Builds the path from the download directory and the file name FileUtils gives for
     * versionBody's version; a failed signature check shows a toast and installs nothing.
     */
    private void installApk() {
        String apkPath = new File(AppPaths.downloadDir, FileUtils.getApkFileName(versionBody.versionName)).getAbsolutePath();
        if (!isSignedLikeThisApp(apkPath)) {
            ToastUtils.show(this, "安装包校验失败");
            return;
        }
        ApkInstaller.install(this, apkPath);
    }

    /**
     * Accepts the archive only when it parses, carries at least one signature, has this app's
     * package name, and its set of signatures equals this app's. Comparing sets ignores order and
     * duplicates but needs exact membership: own {A} against archive {A, B} gives false. A failed
     * lookup of this app also gives false.
     */
    private boolean isSignedLikeThisApp(String apkPath) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            Signature[] own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (own == null || own.length == 0) {
                return false;
            }
            Set<Signature> ownSet = new HashSet<>(Arrays.asList(own));
            Set<Signature> archiveSet = new HashSet<>(Arrays.asList(archive.signatures));
            return ownSet.equals(archiveSet);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the presenter attached in initPresenter, then unregisters from the event bus to
        // match the registration in initViews.
        if (presenter != null) {
            presenter.detach();
        }
        EventPoster.unregister(this);
    }
}
