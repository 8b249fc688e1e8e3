// Stand-in for LitePal (org.litepal), which no registry here serves; written from the app's calls.
package org.litepal.crud;

import org.litepal.crud.callback.FindMultiCallback;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * A query started on the database thread; listen hands its rows to the main thread.
 */
public class FindMultiTask {

    private final Future<List<?>> rows;

    FindMultiTask(Callable<List<?>> query) {
        rows = DataSupport.submit(query);
    }

    public void listen(final FindMultiCallback callback) {
        DataSupport.onMain(new Runnable() {
            @Override
            public void run() {
                callback.onFinish(DataSupport.await(rows));
            }
        });
    }
}
