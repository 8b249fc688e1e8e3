/*
 * Base class for Robolectric tests that need a local StandInServer. One server runs per test class
 * on a free port, and its base URL is put into the changreader.server system property. Before each
 * test, that property, the download folder and the FileProvider root cache are reset. Subclasses
 * drive screens, then call settle or settleUntil to let worker threads finish and to run what they
 * posted to the main looper.
 */
package com.nordelor.changreader;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.nordelor.changreader.bean.BookShelf;
import com.nordelor.changreader.config.AppPaths;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import stubs.server.StandInServer;

/**
 * Base of the tests that talk to the stand-in server: starts it on a free port for the class and
 * points the app's server setting at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected static StandInServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        // Port 0 lets the system pick any free port, so no fixed port has to be available.
        server = StandInServer.start(0);
        System.setProperty("changreader.server", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // Cleared so that later classes do not keep pointing at a stopped server.
        System.clearProperty("changreader.server");
    }

    /**
     * Each test starts with the server setting at the stand-in and runs as a new process would: the
     * download folder and the FileProvider's roots are static, set once per class loader, so they
     * are pointed at this test's storage again.
     */
    @Before
    public void freshProcessPaths() throws Exception {
        // Set again because serverUnreachable may have changed it during the previous test.
        System.setProperty("changreader.server", server.baseUrl());
        AppPaths.downloadDir = Environment.getExternalStorageDirectory() + AppPaths.downloadPath;
        // FileProvider keeps its path roots in a private static map. Clearing it by reflection
        // makes the next lookup rebuild them from the current storage folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Points the server setting at a closed port, as with no network. */
    protected static void serverUnreachable() throws IOException {
        // Binds a free port and closes the socket when the block ends, which leaves a port with
        // nothing listening, so connections to it are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("changreader.server", "http://127.0.0.1:" + closed.getLocalPort());
        }
    }

    /** Puts a book on the shelf as the detail screen would have stored it. */
    protected static void shelve(String bookId, String bId, String title, String lastChapter) {
        BookShelf shelf = new BookShelf();
        shelf.setBookId(bookId);
        shelf.setbId(bId);
        shelf.setTitle(title);
        shelf.setLastChapter(lastChapter);
        shelf.setUpdatedTime("2024-01-01 08:00:00");
        shelf.save();
    }

    /** Lets background work finish and runs what it posts to the main thread. */
    protected static void settle() {
        try {
            // The short sleep gives worker threads time to post their results before the looper
            // runs.
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        // Advances the paused main looper by 100 ms and runs everything due in that window,
        // including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Settles until the condition holds, for at most about ten seconds; returns the last answer. */
    protected static boolean settleUntil(Callable<Boolean> condition) throws Exception {
        // Up to 300 rounds of a 20 ms sleep plus looper time. The condition is checked once more
        // after the last round, so a timeout comes back as false rather than an exception.
        for (int i = 0; i < 300; i++) {
            if (condition.call()) {
                return true;
            }
            settle();
        }
        return condition.call();
    }
}
