/*
 * Shows a splash screen that requests runtime permissions, fetches one ad and displays it with a
 * skip countdown before opening HomePageActivity. Control runs from onCreate to
 * requestMissingPermissions and then loadAd, which arms timeoutTask and asks a SplashPresenter for
 * the ad. The presenter answers through showAd, hideAd, showError or showMessage. Several paths
 * reach goToHome: the timeout, a failed image load, the countdown, the skip button and the
 * presenter's error callbacks. goToHome leaves only while the activity is resumed; otherwise it
 * sets pendingStart, and onResume retries shortly after.
 */
package com.nordelor.changreader.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.nordelor.changreader.R;
import com.nordelor.changreader.api.AdApi;
import com.nordelor.changreader.api.ClientFactory;
import com.nordelor.changreader.bean.ADRequestBean;
import com.nordelor.changreader.bean.ADResponseBean;
import com.nordelor.changreader.bean.ADRetBean;
import com.nordelor.changreader.contract.AdContract;
import com.nordelor.changreader.presenter.AdTracker;
import com.nordelor.changreader.presenter.SplashPresenter;
import com.nordelor.changreader.service.DownloadAppService;
import com.nordelor.changreader.utils.ApkInstaller;
import com.nordelor.changreader.utils.LogUtils;
import com.nordelor.changreader.utils.NetworkUtils;
import com.nordelor.changreader.utils.SDKUtils;
import com.nordelor.changreader.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends AppCompatActivity implements AdContract.View {
    private ImageView splashHolder;
    private ImageView adView;
    private TextView skipView;
    private ADResponseBean.ADBean adBean;
    private SplashPresenter presenter;
    /**
     * Simple class name, used as the log tag.
     */
    private final String className = this.getClass().getSimpleName();
    /**
     * True between onResume and onPause; it gates navigation in goToHome and opening a non-type-9
     * ad link.
     */
    private boolean resumed = false;

    /**
     * Makes loadAdImage act on the first ad only; onDestroy resets it.
     */
    private boolean adShown = false;
    /**
     * Set when goToHome runs while paused; onResume then posts timeoutTask after 100 ms to retry.
     */
    private boolean pendingStart = false;
    /**
     * Requested together under request code 100 on Android M and later; every one must be granted
     * for the splash to continue.
     */
    private static final String[] requiredPermissions = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Seconds shown on the skip button; the same value is also used as the what of each countdown
     * message.
     */
    private int skipCountdown = 3;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The message's what drives the countdown. Starting at 3, what 3 drops the count to 2
            // and resends; what 2 drops it to 1 and resends; what 1 falls through to goToHome.
            // Home therefore opens about three seconds after bindAdView posts the first message.
            if (msg.what > 1) {
                skipCountdown--;
                skipView.setText(getResources().getString(R.string.splash_skip, skipCountdown));
                handler.sendEmptyMessageDelayed(skipCountdown, 1000);
            } else {
                goToHome();
            }
        }
    };

    /**
     * Shared fallback that opens home; it is posted with different delays and removed once the ad
     * image loads or a presenter callback takes over.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            goToHome();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        splashHolder = (ImageView) findViewById(R.id.splash_holder);
        adView = (ImageView) findViewById(R.id.splash_ad_view);
        skipView = (TextView) findViewById(R.id.skip_view);
        requestMissingPermissions();
    }

    private void requestMissingPermissions() {
        List<String> permissions = new ArrayList<>();
        // Before M, permissions are granted at install, so the ad loads directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : requiredPermissions) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(permission);
                }
            }
            // Loads the ad at once when nothing is missing; otherwise it waits for
            // onRequestPermissionsResult.
            if (permissions.size() > 0) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), 100);
            } else {
                loadAd();
            }

        } else {
            loadAd();
        }
    }

    private void loadAd() {
        presenter = new SplashPresenter(AdApi.create(
                ClientFactory.createShortTimeoutClient()));
        presenter.attachView(this);
        if (NetworkUtils.isNetworkAvailable(this)) {
            SDKUtils.addADRequestEvent(this, getClass().getSimpleName());
            // Opens home after 5 seconds if the ad request or image hasn't finished; the image
            // listener in loadAdImage removes this task. Without network, home opens after 200 ms.
            handler.postDelayed(timeoutTask, 5000);
            presenter.loadSplashAd("https://ads.example/api", ADRequestBean.newRequestBean(this));
        } else {
            LogUtils.error(className, "network unavailable");
            handler.postDelayed(timeoutTask, 200);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Any denied permission shows a toast and closes the splash, and an empty result returns
        // without loading. Results for other request codes fall through to loadAd.
        if (requestCode == 100) {
            if (grantResults == null || grantResults.length <= 0) {
                return;
            }
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    ToastUtils.show(this, R.string.request_permission_fail);
                    finish();
                    return;
                }
            }
        }
        loadAd();
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKUtils.onPageStart(SplashActivity.this, getClass().getSimpleName());
        resumed = true;
        // Retries the navigation that goToHome deferred while paused.
        if (pendingStart) {
            handler.postDelayed(timeoutTask, 100);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKUtils.onPageEnd(SplashActivity.this, getClass().getSimpleName());
        resumed = false;

    }

    private void loadAdImage(final ADResponseBean.ADBean adBean) {
        // Ignores a null ad and any ad after the first; the stored adBean is what showAdResult
        // later passes on.
        if (adShown || adBean == null) {
            return;
        }
        adShown = true;
        this.adBean = adBean;
        // The image is never cached on disk. On failure the pending timeout is replaced by an
        // immediate post, so home opens at once. On success the timeout is removed and bindAdView
        // starts the countdown. Both listeners return false, leaving Glide to handle the target as
        // usual.
        Glide.with(this)
                .load(adBean.r4).diskCacheStrategy(DiskCacheStrategy.NONE)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        LogUtils.error(className, "Glide onException" + e);
                        handler.removeCallbacks(timeoutTask);
                        handler.post(timeoutTask);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        handler.removeCallbacks(timeoutTask);
                        bindAdView(adBean);
                        return false;
                    }
                }).into(adView);
    }

    /**
     * Leaves only while resumed and otherwise records pendingStart for onResume. It can be reached
     * more than once, for example from the countdown and the skip button.
     */
    private synchronized void goToHome() {
        if (resumed) {
            startActivity(new Intent(this, HomePageActivity.class));
            finish();
        } else {
            pendingStart = true;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the flags and every pending callback and message so the timeout and countdown
        // cannot fire after destruction.
        adShown = false;
        pendingStart = false;
        if (presenter != null) {
            presenter.detach();
        }
        handler.removeCallbacks(timeoutTask);
        handler.removeCallbacksAndMessages(null);

    }

    @Override
    public void complete() {

    }

    @Override
    public void showAd(ADResponseBean.ADBean adBean) {
        loadAdImage(adBean);
    }

    @Override
    public void showAdResult(ADRetBean adRet) {
        if (adRet != null) {
            // Pairs the ad stored by loadAdImage with this result; a null result starts nothing.
            DownloadAppService.start(this, this.adBean, adRet);
        }
    }

    @Override
    public void hideAd() {
        // No ad will be shown, so the timeout and any countdown messages are dropped before going
        // home.
        handler.removeCallbacksAndMessages(null);
        goToHome();
    }

    @Override
    public void showError(String msg) {
        // Cancels the timeout and goes home immediately when the request fails or returns a
        // message.
        handler.removeCallbacks(timeoutTask);
        goToHome();
    }

    @Override
    public void showMessage(String msg) {
        handler.removeCallbacks(timeoutTask);
        goToHome();
    }

    private void bindAdView(final ADResponseBean.ADBean adBean) {
        // Reports the t1 tracking list and an impression event, then shows the skip button
        // starting from the current countdown value.
        AdTracker.reportAll(adBean.t1);
        SDKUtils.addADImpressionEvent(this, this.getClass().getSimpleName());
        skipView.setVisibility(View.VISIBLE);
        skipView.setText(getResources().getString(R.string.splash_skip, skipCountdown));
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToHome();
            }
        });
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SDKUtils.addADClickEvent(SplashActivity.this, SplashActivity.this.getClass().getSimpleName());
                // Reports the t2 tracking list before acting on a3.
                AdTracker.reportAll(adBean.t2);
                // type 9 ads are fetched through the presenter and handed to the download service
                if (adBean.a2 == 9) {
                    presenter.loadAdRet(adBean.a3);
                } else {
                    // Opens the link only while resumed, so a tap during a pause does nothing.
                    if (resumed) {
                        ApkInstaller.openUrl(SplashActivity.this, adBean.a3);
                    }
                }
            }
        });
        // Starts the countdown traced in the handler.
        handler.sendEmptyMessageDelayed(skipCountdown, 1000);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes key-down events for back and home so these keys do not leave the splash.
        if (event.getAction() == KeyEvent.ACTION_DOWN &&
                (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_HOME)) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
