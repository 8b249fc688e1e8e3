/*
 * Robolectric tests for the settings screen, the read-settings list and the update notification
 * service, run against the test server. Settings is reached as a user would reach it, from the
 * home screen's settings entry. Every activity is built through start so that close can destroy it
 * afterwards. The update check is driven two ways: with no APK on disk, where the server's file is
 * downloaded and then refused, and with a file already present whose archive info the package
 * manager shadow reports. The service test shelves books and checks the notification, the
 * rescheduled alarm and the stop once the preference is off.
 */
package com.nordelor.changreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.nordelor.changreader.bean.BookShelf;
import com.nordelor.changreader.bean.DownloadBook;
import com.nordelor.changreader.config.AppPaths;
import com.nordelor.changreader.service.UpdateNotificationService;
import com.nordelor.changreader.ui.activity.BookReadActivity;
import com.nordelor.changreader.ui.activity.HomePageActivity;
import com.nordelor.changreader.ui.activity.ReadSettingActivity;
import com.nordelor.changreader.ui.activity.SettingActivity;
import com.nordelor.changreader.utils.BookContentCache;
import com.nordelor.changreader.utils.BookDbUtils;
import com.nordelor.changreader.utils.FileUtils;
import com.nordelor.changreader.utils.ReaderSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Settings, read settings and the update notification. */
public class SettingsJobsTest extends ServerTest {

    /**
     * The toast text the settings screen shows when it refuses to install a downloaded APK.
     */
    private static final String REFUSED = "安装包校验失败";
    /**
     * Every controller built through start, destroyed after each test so that no activity outlives
     * it.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private File apk;

    /** No APK or cached book left from an earlier test. */
    @Before
    public void noLeftovers() {
        // The path the update download writes for version 1.1.0, under the download folder that
        // ServerTest resets.
        apk = new File(AppPaths.downloadDir, FileUtils.getApkFileName("1.1.0"));
        BookContentCache.getInstance().clearCache();
        // Deleted because whether this file exists decides which dialog the update check shows.
        apk.delete();
    }

    @After
    public void close() {
        for (ActivityController<?> screen : screens) {
            screen.destroy();
        }
    }

    @Test
    public void settingsShowAndClearCacheAndRefuseTheStandInUpdate() throws Exception {
        // 2048 one-byte characters cached as one chapter make the size read 2.00K, that is 2048 /
        // 1024.
        char[] text = new char[2048];
        Arrays.fill(text, 'a');
        BookContentCache.getInstance().put("b1001", 1, new String(text));
        // A downloaded-book row for the same book, so the test can see that clearing the cache
        // also removes the database record.
        new DownloadBook("b1001", "31001", "星海拾光录", false, false, true).save();
        SettingActivity settings = settings();
        TextView size = settings.findViewById(R.id.cache_size_tv);
        assertTrue(settleUntil(() -> "2.00K".equals(size.getText().toString())));

        settings.findViewById(R.id.clear_cache).performClick();
        AccountJobsTest.confirm();
        // After clearing, the size reads 0.00B and both the cached chapter and the book row are
        // gone.
        assertTrue(settleUntil(() -> "0.00B".equals(size.getText().toString())));
        assertNull(BookContentCache.getInstance().get("b1001", 1));
        assertNull(BookDbUtils.findBook("b1001"));

        settings.findViewById(R.id.read_setting).performClick();
        assertEquals(ReadSettingActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        settings.findViewById(R.id.check_update).performClick();
        // With no APK on disk, the check offers the new version. message returns an empty string
        // until a dialog is showing.
        assertTrue(settleUntil(() -> message(ShadowDialog.getLatestDialog()).equals("发现新版本1.1.0，是否更新")));
        AccountJobsTest.confirm();
        // Read right after confirming, while the download's progress dialog is the latest dialog.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(settleUntil(() -> REFUSED.equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(progress.isShowing());
        // The server's APK is fully written, 65536 bytes, even though installing it is refused and
        // no activity starts.
        assertEquals(65536, apk.length());
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void updateIsHandedToInstallOnlyWhenSignedLikeThisApp() throws Exception {
        // A one-byte file already at the APK path makes the check offer to install instead of
        // downloading.
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[] {1});
        Context app = RuntimeEnvironment.getApplication();
        Signature own = new Signature("0a0b");
        Signature other = new Signature("0c0d");
        // The app's own package info gets exactly one signature, which the archive's signatures
        // are checked against.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {own};
        SettingActivity settings = settings();
        // Each of these is refused: no archive info, a different package, a different signature,
        // and a list that adds a foreign signature. Only the last call, with the app's package and
        // nothing but its own signature, starts an install.
        assertNull(checkAndInstall(settings, null, null));
        assertNull(checkAndInstall(settings, "com.example.other", own));
        assertNull(checkAndInstall(settings, app.getPackageName(), other));
        assertNull(checkAndInstall(settings, app.getPackageName(), own, other));
        Intent install = checkAndInstall(settings, app.getPackageName(), own, own);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is handed over as a content URI under the app's FileProvider authority, with the
        // file name at the end of the path.
        assertEquals(AppPaths.fileProviderAuthority, install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith(apk.getName()));
    }

    @Test
    public void readSettingsSwitchesReachReaderAndUpdateService() throws Exception {
        SettingActivity settings = settings();
        settings.findViewById(R.id.read_setting).performClick();
        Activity screen = start(ReadSettingActivity.class, shadowOf(settings).getNextStartedActivity());
        ListView list = screen.getFragmentManager().findFragmentById(R.id.content).getView()
                .findViewById(android.R.id.list);
        // Defaults before any click: volume-key flipping is off and update notifications are on.
        assertFalse(ReaderSettings.getInstance().isVolumeFlipEnabled());
        assertTrue(ReaderSettings.getInstance().isUpdateNotificationEnabled());
        // Clicking list positions 0 and 1 toggles these two preferences, in that order.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 1);
        assertTrue(ReaderSettings.getInstance().isVolumeFlipEnabled());
        assertFalse(ReaderSettings.getInstance().isUpdateNotificationEnabled());

        BookReadActivity.startById(settings, "b1002", "青岚剑歌", "31002");
        BookReadActivity reader = start(BookReadActivity.class, shadowOf(settings).getNextStartedActivity());
        // With volume flipping on, the reader consumes the volume-down key, so onKeyDown returns
        // true.
        assertTrue(reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(0, KeyEvent.KEYCODE_VOLUME_DOWN)));
        // The service the application started earlier now runs with notifications off, so it stops
        // itself.
        ServiceController<UpdateNotificationService> service = startUpdateService();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        list.performItemClick(null, 0, 0);
        // After position 0 is clicked again, the key is no longer consumed.
        assertFalse(reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(0, KeyEvent.KEYCODE_VOLUME_DOWN)));
    }

    @Test
    public void updateServiceNotifiesNewChaptersReschedulesAndStopsWhenOff() throws Exception {
        // Three shelved books with known last chapters; the third has no bId, and the service
        // fills it in as 31003.
        shelve("b1001", "31001", "星海拾光录", "第一章 拾荒者");
        shelve("b1002", "31002", "青岚剑歌", "第三章 下山");
        shelve("b1003", null, "江城小医馆", "第二章 深夜来客");
        ServiceController<UpdateNotificationService> service = startUpdateService();
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 1 holds the update summary; the loop waits for the service's background
        // check to post it.
        assertTrue(settleUntil(() -> shadowOf(notifications).getNotification(1) != null));
        Notification shown = shadowOf(notifications).getNotification(1);
        // Only two of the three books changed, b1001 and b1003; b1002 stays marked as not updated.
        assertEquals("2本书有更新", shown.extras.getString(Notification.EXTRA_TITLE));
        List<String> lines = new ArrayList<>();
        for (CharSequence line : shown.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)) {
            lines.add(line.toString());
        }
        assertTrue(lines.toString(), lines.containsAll(Arrays.asList("星海拾光录 第二章 记忆晶片", "江城小医馆 第三章 一碗药汤")));
        assertEquals(2, lines.size());
        assertTrue(shelved("b1001").isUpdated());
        assertEquals("第二章 记忆晶片", shelved("b1001").getLastChapter());
        assertFalse(shelved("b1002").isUpdated());
        assertEquals("31003", shelved("b1003").getbId());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        // The next check is due at least an hour from now, with one second of slack for time spent
        // in the test.
        assertTrue(alarm.triggerAtTime >= android.os.SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HOUR - 1000);
        Intent again = shadowOf(alarm.operation).getSavedIntent();
        assertTrue(shadowOf(alarm.operation).isServiceIntent());
        assertEquals(UpdateNotificationService.class.getName(), again.getComponent().getClassName());
        // A second start, as the alarm would make it, still leaves exactly one alarm, and the
        // service keeps running.
        service.startCommand(0, 2);
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertFalse(shadowOf(service.get()).isStoppedBySelf());

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(RuntimeEnvironment.getApplication().getString(R.string.pref_update_notification_key), false)
                .commit();
        // With the preference off, the next start cancels the alarm and the service stops itself.
        service.startCommand(0, 3);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        // Destroying the service removes its notification.
        assertNull(shadowOf(notifications).getNotification(1));
    }

    /** Runs the update service from the intent the application started it with. */
    private static ServiceController<UpdateNotificationService> startUpdateService() {
        Intent started;
        // Started services are taken from the queue in order, and any started before the update
        // service are dropped.
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!UpdateNotificationService.class.getName().equals(started.getComponent().getClassName()));
        // Built from the application's own intent, then created and started once with start id 1.
        return Robolectric.buildService(UpdateNotificationService.class, started).create().startCommand(0, 1);
    }

    /** Taps check update with this archive info for the downloaded APK, confirms install, returns what started. */
    private Intent checkAndInstall(SettingActivity settings, String pkg, Signature... signatures)
            throws Exception {
        // A null pkg leaves archive null, so the shadow reports no archive info for the APK path.
        PackageInfo archive = null;
        if (pkg != null) {
            archive = new PackageInfo();
            archive.packageName = pkg;
            archive.signatures = signatures;
        }
        shadowOf(settings.getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);
        // Reset so the toast check below sees only a toast from this call.
        ShadowToast.reset();
        settings.findViewById(R.id.check_update).performClick();
        // With the APK already on disk, the check goes straight to asking whether to install it.
        assertTrue(settleUntil(() -> message(ShadowDialog.getLatestDialog()).equals("最新版本已下载，是否安装？")));
        AccountJobsTest.confirm();
        Intent started = shadowOf(settings).getNextStartedActivity();
        // A refused install must show the refusal toast, and an accepted install must show no
        // toast at all.
        assertEquals(started == null ? REFUSED : null, ShadowToast.getTextOfLatestToast());
        return started;
    }

    private SettingActivity settings() {
        // Home is built with a null intent; its settings entry records the intent that starts
        // SettingActivity.
        Activity home = start(HomePageActivity.class, null);
        home.findViewById(R.id.nav_setting_tv).performClick();
        return start(SettingActivity.class, shadowOf(home).getNextStartedActivity());
    }

    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    private static String message(Dialog dialog) {
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        // Returns an empty string when there is no dialog, no message view or the dialog is
        // hidden, so waits can compare strings without null checks.
        return message == null || !dialog.isShowing() ? "" : message.getText().toString();
    }

    private static BookShelf shelved(String bookId) {
        // Reads the row again by bookId, so the updated flag and chapter come from the database
        // rather than from the objects saved earlier.
        return org.litepal.crud.DataSupport.where("bookId = ?", bookId).findFirst(BookShelf.class);
    }
}
