// Stand-in for LitePal (org.litepal), which no registry here serves; written from the app's calls.
package org.litepal.crud;

import org.litepal.crud.callback.UpdateOrDeleteCallback;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * An update or delete started on the database thread; listen hands its row count to the main
 * thread.
 */
public class UpdateOrDeleteTask {

    private final Future<Integer> count;

    UpdateOrDeleteTask(Callable<Integer> work) {
        count = DataSupport.submit(work);
    }

    public void listen(final UpdateOrDeleteCallback callback) {
        DataSupport.onMain(new Runnable() {
            @Override
            public void run() {
                callback.onFinish(DataSupport.await(count));
            }
        });
    }
}
