/*
 * Keeps a queue of book downloads keyed by book id and starts at most one DownloadTask at a time.
 * Requests arrive through EventPoster and are handled on the main thread, where the running flag
 * and the static map are changed. Each request is routed to delete, finish or add. A finish, or
 * the removal of an already started task, clears running and starts the next queued task.
 */
package com.nordelor.changreader.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.nordelor.changreader.bean.DownloadBook;
import com.nordelor.changreader.event.EventPoster;
import com.nordelor.changreader.event.FlaggedStringPair;
import com.nordelor.changreader.utils.BookDbUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadBookService extends Service {

    //queued download tasks, keyed by book id.
    private static Map<String, DownloadTask> tasks = new HashMap<>();
    /**
     * True from the moment a task is started until a finish or the removal of a started task;
     * startNextDownload never starts another task while it is set.
     */
    private boolean running;

    @Override
    public void onCreate() {
        super.onCreate();
        EventPoster.register(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static void postDownloadRequest(DownloadRequest request) {
        EventPoster.post(request);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addDownloadQueues(DownloadRequest request) {
        // delete is checked first, so a request with both flags set only removes.
        if (request.delete) {
            removeFromQueue(request);
        } else if (request.finish) {
            DownloadTask task = tasks.get(request.bookId);
            if (task != null) {
                tasks.remove(request.bookId);
            }
            // running is cleared even when no task was queued under that id, and then the next
            // task is started.
            running = false;
            startNextDownload();
        } else {
            addToQueue(request);
        }
    }

    /**
     * add one download request to the queue.
     * if a task of the same bookId is already queued, put up a notice.
     */
    public void addToQueue(DownloadRequest request) {
        DownloadTask task = tasks.get(request.bookId);
        if (task == null) {
            // An existing book row is reused; otherwise a new row with all three flags false is
            // saved before the task is built.
            DownloadBook downloadBook = BookDbUtils.findBook(request.bookId);
            if (downloadBook == null) {
                downloadBook = new DownloadBook(request.bookId, request.bId, request.title, false, false, false);
                downloadBook.save();
            }
            task = new DownloadTask(downloadBook);
            tasks.put(request.bookId, task);
            EventPoster.post(new FlaggedStringPair(request.bookId,"成功加入缓存队列", false));
        } else {
            EventPoster.post(new FlaggedStringPair(request.bookId,"已在缓存队列", false));
        }
        startNextDownload();
    }

    private void startNextDownload() {
        if (tasks.size() > 0 && !running) {
            running = true;
            // HashMap iteration does not follow insertion order. The task started is whichever one
            // the map yields first, not necessarily the oldest request.
            Iterator<DownloadTask> taskItr = tasks.values().iterator();
            if (taskItr.hasNext()) {
                DownloadTask task = taskItr.next();
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    public void removeFromQueue(DownloadRequest request) {
        DownloadTask task = tasks.get(request.bookId);
        if (task != null) {
            // The flag is set before cancel so it is already in place when the cancellation takes
            // effect.
            task.setDeleteOnCancel(true);
            task.cancel(true);
            tasks.remove(request.bookId);
            // A cancelled task posts no finish request, so a started one frees the queue here.
            if (task.getStatus() != AsyncTask.Status.PENDING) {
                running = false;
                startNextDownload();
            }
        }
    }

    /**
     * cancel all queued tasks.
     */
    public void cancelAll() {
        // Tasks are cancelled without setting delete-on-cancel, and running is left unchanged;
        // onDestroy calls this before unregistering.
        Iterator<DownloadTask> taskItr = tasks.values().iterator();
        while (taskItr.hasNext()) {
            DownloadTask task = taskItr.next();
            if (task != null) {
                task.cancel(true);
            }
        }
        tasks.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelAll();
        EventPoster.unregister(this);
    }
}
