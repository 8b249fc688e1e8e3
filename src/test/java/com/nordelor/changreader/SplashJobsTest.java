/*
 * Exercises the launch screen: its permission request, the ad it fetches and shows with a skip
 * countdown, what a tap on the ad does, and each path that ends at the home screen. It also covers
 * the download service the ad can start. Tests start the splash from the package launch intent,
 * answer the permission prompt by hand, and advance time by idling the main looper. They then read
 * the started activities and services from Robolectric shadows, and the tracking hits from the
 * test server. The server address comes from a system property, which one test points at a closed
 * or a silent port and then restores.
 */
package com.nordelor.changreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordelor.changreader.bean.ADResponseBean;
import com.nordelor.changreader.config.AppPaths;
import com.nordelor.changreader.service.DownloadAppService;
import com.nordelor.changreader.ui.activity.HomePageActivity;
import com.nordelor.changreader.ui.activity.SplashActivity;
import com.nordelor.changreader.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The splash and its ad, the ad click, and the splash and download rules they rest on. */
public class SplashJobsTest extends ServerTest {
    /**
     * The three permissions the splash must request, in this order. answer() denies the last one
     * for the refused case.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each test starts as a fresh install: no disk copy of an earlier ad.
     */
    @Before
    public void freshInstall() throws Exception {
        FileUtils.deleteRecursive(new File(AppPaths.cacheDir, "rx"));
    }

    @Test
    public void splashAsksPermissionsShowsTheAdAndCountsDownToHome() throws Exception {
        // The launch requests all three permissions at once, and the splash waits until answer()
        // delivers the result.
        Activity splash = launch().get();
        assertEquals(Arrays.asList(PERMISSIONS),
                Arrays.asList(shadowOf(splash).getLastRequestedPermission().requestedPermissions));
        answer(splash, true);
        TextView skip = splash.findViewById(R.id.skip_view);
        assertTrue(settleUntil(() -> skip.getVisibility() == View.VISIBLE));
        assertNotNull(((ImageView) splash.findViewById(R.id.splash_ad_view)).getDrawable());
        // The skip label counts 3, 2, 1 one second apart, and no activity starts before the count
        // ends. One more second opens home.
        for (int count = 3; count > 0; count--) {
            assertEquals(splash.getString(R.string.splash_skip, count), skip.getText().toString());
            assertNull(shadowOf(splash).getNextStartedActivity());
            idle(1000);
        }
        assertHome(splash);
        // The show event reaches the tracking URL only after the ad has been displayed.
        assertTrue(settleUntil(() -> server.trackingHits().contains("event=show&ad=ad-1001")));
    }

    @Test
    public void tappingTheAdReportsTheClickAndDownloadsTheApp() throws Exception {
        // A tap on the server's ad starts DownloadAppService, reports the click, and finishes into
        // the home screen.
        Activity splash = showAd(launch().get());
        splash.findViewById(R.id.splash_ad_view).performClick();
        // The one-element array lets the lambda keep the service intent it matched.
        Intent[] service = new Intent[1];
        assertTrue(settleUntil(() -> (service[0] = shadowOf(app).getNextStartedService()) != null
                && service[0].getComponent().getClassName().equals(DownloadAppService.class.getName())));
        assertTrue(settleUntil(() -> server.trackingHits().contains("event=click&ad=ad-1001") && splash.isFinishing()));
        assertHome(splash);

        // Running the service with the captured intent enqueues one download. Its file is named
        // from the fsname query value and placed in the download directory, and a start event is
        // reported with a click id beginning click-.
        Robolectric.buildService(DownloadAppService.class, service[0]).create().startCommand(0, 1);
        DownloadManager.Request request = shadowOf(downloads()).getRequest(0);
        assertEquals(server.baseUrl() + "/promo.example/download?fsname=reader-promo.apk",
                shadowOf(request).getUri().toString());
        assertEquals(new File(AppPaths.downloadDir, "reader-promo.apk").getPath(),
                shadowOf(request).getDestination().getPath());
        assertTrue(settleUntil(() -> server.trackingHits().stream()
                .anyMatch(hit -> hit.startsWith("event=start&ad=ad-1001&clickid=click-"))));
    }

    @Test
    public void otherAdsOpenTheirUrl() throws Exception {
        Activity splash = launch().get();
        // The ad is built in code and passed straight to showAd, with no fetch. With these values,
        // a tap opens a3 as a VIEW intent, and the URLs in t1 and t2 receive the show and click
        // hits.
        ADResponseBean.ADBean ad = new ADResponseBean.ADBean();
        ad.a2 = 1;
        ad.a3 = "http://promo.example/landing?ad=ad-2";
        ad.r4 = server.baseUrl() + "/ads.example/img/landing.png";
        ad.t1 = track("show");
        ad.t2 = track("click");
        ((SplashActivity) splash).showAd(ad);
        assertTrue(settleUntil(() -> splash.findViewById(R.id.skip_view).getVisibility() == View.VISIBLE));
        splash.findViewById(R.id.splash_ad_view).performClick();
        Intent opened = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(ad.a3, opened.getDataString());
        assertTrue(settleUntil(() -> server.trackingHits().containsAll(
                Arrays.asList("event=show&ad=ad-2", "event=click&ad=ad-2"))));
    }

    @Test
    public void deniedPermissionToastsAndFinishes() throws Exception {
        // Denying the last permission shows the failure toast and finishes without opening home.
        // The unchanged request count proves no ad was fetched.
        Activity splash = launch().get();
        int requests = server.requestLog().size();
        answer(splash, false);
        settle();
        assertEquals(splash.getString(R.string.request_permission_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals(requests, server.requestLog().size());
    }

    @Test
    public void skipOpensHomeAndAnEndWhilePausedWaitsForResume() throws Exception {
        ActivityController<SplashActivity> skipped = launch();
        // Skip opens home at once, without waiting for the countdown.
        showAd(skipped.get()).findViewById(R.id.skip_view).performClick();
        assertHome(skipped.get());
        skipped.destroy();

        // Pausing holds the end of the countdown: 3.5 seconds on, home has still not opened, and
        // after resume it opens within 150 ms.
        ActivityController<SplashActivity> controller = launch();
        showAd(controller.get());
        controller.pause();
        idle(3500);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        controller.resume();
        idle(150);
        assertHome(controller.get());
    }

    @Test
    public void adFailureTimeoutAndNoNetworkOpenHome() throws Exception {
        // Binding port 0 and then closing the socket leaves a loopback port with nothing
        // listening. The ad fetch fails quickly, and home must open within 5 seconds of uptime.
        String closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = "http://127.0.0.1:" + socket.getLocalPort();
        }
        System.setProperty("changreader.server", closedPort);
        long start = SystemClock.uptimeMillis();
        ActivityController<SplashActivity> failed = launchGranted();
        assertTrue(settleUntil(() -> failed.get().isFinishing()));
        assertTrue(SystemClock.uptimeMillis() - start < 5000);
        assertHome(failed.get());
        failed.destroy();

        // This socket stays bound but never accepts or replies, so the fetch hangs. Home must not
        // open by 4.9 seconds but must open by 5.1, which pins the ad timeout near five seconds.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("changreader.server", "http://127.0.0.1:" + silent.getLocalPort());
            ActivityController<SplashActivity> waiting = launchGranted();
            idle(4900);
            assertNull(shadowOf(waiting.get()).getNextStartedActivity());
            idle(200);
            assertHome(waiting.get());
            waiting.destroy();
        } finally {
            // Restored in finally, so the offline case and later tests use the real test server.
            System.setProperty("changreader.server", server.baseUrl());
        }

        // With no active network, home opens within 300 ms, and the server's log shows that no
        // request was made.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        int requests = server.requestLog().size();
        ActivityController<SplashActivity> offline = launchGranted();
        idle(300);
        assertHome(offline.get());
        assertEquals(requests, server.requestLog().size());
    }

    @Test
    public void enqueueNamesTheApkAndItsCompletionReportsAndInstalls() throws Exception {
        // Three naming cases are covered. With an fsname query value, that value is the file name.
        // With no query, the last path segment is used. With neither, a timestamp name of the form
        // yyyy-MM-dd-HH-mm-ss.apk is generated, as the regex requires four digits and then five
        // dash-separated pairs.
        DownloadAppService service = Robolectric.buildService(DownloadAppService.class).create().get();
        long named = service.enqueueDownload(new DownloadAppService.DownloadInfo(
                "http://promo.example/get?fsname=tool.apk", "c-7", track("complete"), track("install"), track("start")));
        long unnamed = service.enqueueDownload(new DownloadAppService.DownloadInfo(
                "http://promo.example/get", "c-8", track("complete"), track("install"), track("start")));
        assertTrue(shadowOf(shadowOf(downloads()).getRequest(named)).getDestination().getPath().endsWith("/tool.apk"));
        assertTrue(shadowOf(shadowOf(downloads()).getRequest(unnamed)).getDestination().getLastPathSegment()
                .matches("\\d{4}(-\\d\\d){5}\\.apk"));
        long byPath = service.enqueueDownload(new DownloadAppService.DownloadInfo(
                "http://promo.example/files/reader.apk", "c-9", track("complete"), track("install"), track("start")));
        assertEquals(new File(AppPaths.downloadDir, "reader.apk").getPath(),
                shadowOf(shadowOf(downloads()).getRequest(byPath)).getDestination().getPath());

        // Only the named download is reported complete. It triggers an install VIEW of the APK
        // under the download folder, and its complete hit carries c-7. No hit ever carries c-8,
        // whose download never completed.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, named));
        // idle(0) runs the receiver's work that is already due, without moving the clock.
        idle(0);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("/ChangReader/download/tool.apk"));
        assertTrue(settleUntil(() -> server.trackingHits().contains("event=complete&ad=ad-2&clickid=c-7")));
        assertFalse(server.trackingHits().contains("event=complete&ad=ad-2&clickid=c-8"));
    }

    /**
     * Checks that the launcher intent targets the splash. When the splash requested permissions,
     * one recorded activity start is drained, so later getNextStartedActivity calls see only what
     * comes after the request.
     */
    private ActivityController<SplashActivity> launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, intent).setup();
        if (shadowOf(controller.get()).getLastRequestedPermission() != null) {
            shadowOf(controller.get()).getNextStartedActivity();
        }
        return controller;
    }

    /**
     * Granting before launch means the splash makes no request that needs answering and goes on to
     * its ad.
     */
    private ActivityController<SplashActivity> launchGranted() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        return launch();
    }

    /** Answers the permission request: all granted, or the last one denied. */
    private void answer(Activity splash, boolean grant) {
        // Granting also records the grant in the shadow application, so later permission checks
        // agree with the delivered results. Request code 100 is passed back with them.
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[asked.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        if (grant) {
            shadowOf(app).grantPermissions(asked);
        } else {
            results[asked.length - 1] = PackageManager.PERMISSION_DENIED;
        }
        splash.onRequestPermissionsResult(100, asked, results);
    }

    /** Grants what the splash asks, if it asks, and waits for its ad to show. */
    private Activity showAd(Activity splash) throws Exception {
        if (shadowOf(splash).getLastRequestedPermission() != null) {
            answer(splash, true);
        }
        assertTrue(settleUntil(() -> splash.findViewById(R.id.skip_view).getVisibility() == View.VISIBLE));
        return splash;
    }

    /**
     * Consumes the next started activity. A later call therefore sees only starts made after this
     * check.
     */
    private static void assertHome(Activity splash) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("home not opened", next);
        assertEquals(HomePageActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /**
     * The tracking URL for one event of ad-2 on the test server. Tests look for the hit it
     * produces as event=...&ad=ad-2.
     */
    private List<String> track(String event) {
        return Collections.singletonList(server.baseUrl() + "/ads.example/track?event=" + event + "&ad=ad-2");
    }

    private DownloadManager downloads() {
        return (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * Advances the main looper's clock by the given span and runs everything that falls due within
     * it.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
