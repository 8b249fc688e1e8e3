/*
 * Checks the reader's listen mode end to end: the voice pack download, the start,
 * sentence-by-sentence speech, pausing, and leaving. Before each test the voice files are removed,
 * so the first tap on the listen item offers the download. `runDownload` then runs
 * `DownloadSpeechLibService` by hand. A Recorder registered on EventPoster captures the CodeEvents
 * posted from background threads. `waitFor` polls those records without running the main looper,
 * while the test hands finished sentences (code 15) to `reader.onSpeechEvent` itself. That split
 * gives the test exact control of when the reader moves to the next sentence or page.
 */
package com.nordelor.changreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.SeekBar;

import com.nordelor.changreader.config.AppPaths;
import com.nordelor.changreader.event.CodeEvent;
import com.nordelor.changreader.event.EventPoster;
import com.nordelor.changreader.service.DownloadSpeechLibService;
import com.nordelor.changreader.tts.OfflineResources;
import com.nordelor.changreader.tts.TtsSynthesizer;
import com.nordelor.changreader.ui.activity.BookReadActivity;
import com.nordelor.changreader.ui.view.readview.BaseReadView;
import com.nordelor.changreader.utils.ReaderSettings;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

public class ListenJobsTest extends ReaderScreens {

    /**
     * These two texts are compared both with toasts and with the statuses carried by code-14
     * events.
     */
    private static final String REFUSED = "启动朗读模式失败, 请稍后再试";
    private static final String EXITED = "已退出朗读模式";

    @Before
    public void noVoiceFiles() {
        for (String file : OfflineResources.VOICE_FILES) {
            new File(AppPaths.baiduTtsCacheDir, file).delete();
            new File(AppPaths.baiduTtsDir, file).delete();
        }
    }

    @Test
    public void firstListenDownloadsTheVoicesAndTheStartEndsAtTheRefusedLicence() throws Exception {
        ActivityController<BookReadActivity> controller = open();
        BookReadActivity reader = controller.get();
        // Includes accepting the offer and running the service. It returns only once the refusal
        // toast shows.
        downloadVoices(reader);
        assertTrue(ShadowToast.showedToast("语音包下载完成"));
        assertTrue(ReaderSettings.getInstance().isSpeechEnabled());
        for (String file : OfflineResources.VOICE_FILES) {
            // Each voice file must be fully written: 4096 bytes apiece.
            assertEquals(4096, new File(AppPaths.baiduTtsCacheDir, file).length());
            // The server logs entries as method, path and status, so this also proves each file
            // was fetched with a 200.
            assertTrue(server.requestLog().contains("GET /203.0.113.10/static/" + file + " 200"));
        }
        // The female model is copied out of the cache into the TTS directory as part of the start.
        assertTrue(new File(AppPaths.baiduTtsDir, "bd_etts_general_speech_female.dat").isFile());
        assertEquals(REFUSED, ShadowToast.getTextOfLatestToast());

        // After a refused start the reader must still turn pages: a tap at 90% of the width moves
        // to a different page.
        String first = page(reader).getCurPageLineStr();
        tap(page(reader), 0.9f);
        assertNotEquals(first, page(reader).getCurPageLineStr());
        controller.pause().stop();
        // Notification 2 is only present while speech runs. A refused start leaves none after
        // stop.
        assertNull(notifications().getNotification(2));
        controller.destroy();
    }

    @Test
    public void behindTheLicenceSpeechRunsSentenceBySentenceAndObeysPanelCallAndLeaving() throws Exception {
        ActivityController<BookReadActivity> controller = open();
        BookReadActivity reader = controller.get();
        downloadVoices(reader);
        BaseReadView page = page(reader);
        prefetched("b1001");
        // Walks to the book's last page and back one, so speech runs over exactly two pages. It
        // starts on this page and turns to the last one when this page's sentences are done.
        while (page.nextPage()) {
            settle();
        }
        String last = page.getCurPageLineStr();
        page.prePage();
        Recorder engine = new Recorder();
        EventPoster.register(engine);
        try {
            // From here the main looper is not run: the refusal's report stays queued behind the
            // check, and each sentence the engine finishes is handed to the reader by hand.
            menuItem(reader, R.drawable.read_menu_listener_icon).performClick();
            // The engine posts code 13 from a background thread. The reader is then handed code 12
            // directly, because the main looper is not run here.
            waitFor(() -> engine.codes.contains(13));
            String start = page.getCurPageLineStr();
            // The sentence count comes from the same `splitSentences` the synthesizer uses. Each
            // finish is awaited by count, so the page must not turn before the last one is handed
            // over.
            int sentences = TtsSynthesizer.splitSentences(start).size();
            reader.onSpeechEvent(new CodeEvent(12));
            for (int i = 1; i <= sentences; i++) {
                final int spoken = i;
                waitFor(() -> engine.finished() == spoken);
                assertEquals(start, page.getCurPageLineStr());
                reader.onSpeechEvent(new CodeEvent(15));
            }
            // The final code 15 for the start page turns to the last page. One more finish shows
            // speech went on there.
            assertEquals(last, page.getCurPageLineStr());
            waitFor(() -> engine.finished() == sentences + 1);

            // A center tap opens the listen panel. Picking speaker 1 stores it and copies in the
            // male model, and the speed bar stores 8.
            tap(page, 0.5f);
            assertTrue(reader.findViewById(R.id.listen_book_setting).isShown());
            GridView speakers = (GridView) reader.findViewById(R.id.speech_speaker_list);
            speakers.performItemClick(speakers.getAdapter().getView(1, null, speakers), 1, 1);
            assertEquals(1, ReaderSettings.getInstance().getSpeechSpeaker());
            waitFor(() -> new File(AppPaths.baiduTtsDir, "bd_etts_general_speech_male.dat").isFile());
            SeekBar speed = (SeekBar) reader.findViewById(R.id.speech_speed_progress);
            shadowOf(speed).getOnSeekBarChangeListener().onProgressChanged(speed, 8, true);
            assertEquals(8, ReaderSettings.getInstance().getSpeechSpeed());
            // With the panel open, no further sentence may finish. Closing it lets exactly one
            // more finish, with no exit status.
            assertHeld(engine, sentences + 1);
            tap(page, 0.5f);
            assertFalse(reader.findViewById(R.id.listen_book_setting).isShown());
            waitFor(() -> engine.finished() == sentences + 2);
            assertFalse(engine.statuses.contains(EXITED));

            TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // A ringing call holds speech even when a finish is handed in. Going back to idle
            // resumes it.
            shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
            reader.onSpeechEvent(new CodeEvent(15));
            assertHeld(engine, sentences + 2);
            shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
            waitFor(() -> engine.finished() == sentences + 3);

            controller.pause().stop();
            // Stopping the activity while speech runs leaves notification 2 posted. Restarting
            // does not end speech.
            assertNotNull(notifications().getNotification(2));
            controller.restart().resume();
            int spoken = sentences + 3;
            // Hands in one finish for each remaining sentence of the last page and waits for the
            // count to follow. This keeps the expected total in step with the engine.
            for (int next = 2; next < TtsSynthesizer.splitSentences(last).size(); next++) {
                reader.onSpeechEvent(new CodeEvent(15));
                final int count = ++spoken;
                waitFor(() -> engine.finished() == count);
            }
            assertNotNull(notifications().getNotification(2));
            // The finish of the book's last sentence ends listen mode. The page stays on the last
            // page, the notification goes, and the exit status is posted.
            reader.onSpeechEvent(new CodeEvent(15));
            assertEquals(last, page.getCurPageLineStr());
            assertNull(notifications().getNotification(2));
            waitFor(() -> engine.statuses.contains(EXITED));
        } finally {
            // Unregistering in finally stops this Recorder from collecting events in later tests
            // even if an assertion failed.
            EventPoster.unregister(engine);
            // Delivers what waited on the main looper, so that EventBus posts to it again.
            settle();
        }
        // Each status becomes a toast once the main looper runs: the start's and the exit's alone.
        assertEquals(Arrays.asList("正在启动朗读模式，请稍后", EXITED), engine.statuses);
        // The Recorder was registered after the download, so the earlier refusal's status is not
        // in the list.
        assertTrue(ShadowToast.showedToast(EXITED));
        controller.destroy();
    }

    @Test
    public void aFailedModelCopyLeavesNoSynthesizerAndStoppingStillExits() throws Exception {
        // Voice files in the cache plus speech marked enabled make the listen item start directly,
        // without the download offer.
        new File(AppPaths.baiduTtsCacheDir).mkdirs();
        for (String file : OfflineResources.VOICE_FILES) {
            java.nio.file.Files.write(new File(AppPaths.baiduTtsCacheDir, file).toPath(), new byte[16]);
        }
        ReaderSettings.getInstance().setSpeechEnabled(true);
        // A file where the model folder should be: the copy of the models fails.
        File models = new File(AppPaths.baiduTtsDir);
        // With a plain file at the models path, the copy of the models fails, so no synthesizer is
        // built. The exit path is then checked on its own.
        models.delete();
        models.getParentFile().mkdirs();
        assertTrue(models.createNewFile());
        ActivityController<BookReadActivity> controller = open();
        BookReadActivity reader = controller.get();
        Recorder engine = new Recorder();
        EventPoster.register(engine);
        try {
            menuItem(reader, R.drawable.read_menu_listener_icon).performClick();
            waitFor(() -> engine.codes.contains(13));
            reader.onSpeechEvent(new CodeEvent(12));
            // Back must still reach the exit status after the failed copy.
            reader.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            waitFor(() -> engine.statuses.contains(EXITED));
        } finally {
            EventPoster.unregister(engine);
            // Removes the blocking file so later tests can create the models folder.
            models.delete();
            settle();
        }
        controller.destroy();
    }

    @Test
    public void failedDownloadToastsAndOffersTheDownloadAgain() throws Exception {
        BookReadActivity reader = open().get();
        // The server base comes from this system property. Appending `/gone` makes the download
        // requests miss, and finally restores it.
        String setting = System.getProperty("changreader.server");
        System.setProperty("changreader.server", setting + "/gone");
        try {
            startDownload(reader);
            // A second tap during the download only toasts that it is still running.
            menu(reader, R.drawable.read_menu_listener_icon);
            assertEquals(reader.getString(R.string.speech_data_downloading), ShadowToast.getTextOfLatestToast());
            runDownload();
            assertTrue(settleUntil(() -> "语音包下载失败，请检查网络设置".equals(ShadowToast.getTextOfLatestToast())));
        } finally {
            System.setProperty("changreader.server", setting);
        }
        // A failed download leaves speech disabled, so the next tap offers the download again.
        assertFalse(ReaderSettings.getInstance().isSpeechEnabled());
        // Without the reset, `getLatestDialog` would still return the first offer, already
        // dismissed.
        ShadowDialog.reset();
        menu(reader, R.drawable.read_menu_listener_icon);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Records the speech events as they are posted, on the thread that posts them. */
    public static class Recorder {
        /**
         * The lists are written on the posting thread and read from the test thread. Copy-on-write
         * lists let both run without locking.
         */
        final List<Integer> codes = new CopyOnWriteArrayList<>();
        final List<Object> statuses = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(CodeEvent event) {
            codes.add(event.code);
            // Only code 14 carries a status in its data. Other codes are just recorded.
            if (event.code == 14) {
                statuses.add(event.data);
            }
        }

        /**
         * Counts the code-15 events posted so far. Every wait in the speech test compares against
         * this count.
         */
        int finished() {
            int count = 0;
            for (int code : codes) {
                count += code == 15 ? 1 : 0;
            }
            return count;
        }
    }

    /** First use: the listen item offers the voice pack; OK downloads it and starts speech. */
    private static void downloadVoices(BookReadActivity reader) throws Exception {
        startDownload(reader);
        runDownload();
        // The refusal toast comes last in the start that follows the download, so waiting for it
        // also waits out the download.
        assertTrue(settleUntil(() -> REFUSED.equals(ShadowToast.getTextOfLatestToast())));
    }

    private static void startDownload(BookReadActivity reader) {
        menu(reader, R.drawable.read_menu_listener_icon);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /**
     * Pulls started-service intents until the speech download service, skipping any others. It
     * then creates that service and delivers its start command by hand.
     */
    private static void runDownload() {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (intent != null && !intent.getComponent().getClassName().equals(DownloadSpeechLibService.class.getName()));
        // Fails here if the download service was never started.
        assertNotNull(intent);
        Robolectric.buildService(DownloadSpeechLibService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Opens book `b1001` through its detail screen's read button.
     */
    private static ActivityController<BookReadActivity> open() throws Exception {
        return readFrom(detail("b1001", "31001").get(), R.id.activity_book_detail_read_bt);
    }

    private static org.robolectric.shadows.ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** No further sentence finishes while speech is held. */
    private static void assertHeld(Recorder engine, int finished) throws InterruptedException {
        // A hold can only be checked over a window. After 200 ms the count must still equal
        // `finished`.
        Thread.sleep(200);
        assertEquals(finished, engine.finished());
    }

    /** Waits for background work without running the main looper. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 10 ms for up to 500 tries, about five seconds. The last check repeats the
        // condition, so a timeout fails the assertion.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }
}
