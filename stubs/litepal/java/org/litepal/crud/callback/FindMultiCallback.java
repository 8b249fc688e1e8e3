// Stand-in for LitePal (org.litepal), which no registry here serves; written from the app's calls.
package org.litepal.crud.callback;

import java.util.List;

/**
 * Receives the rows of an asynchronous query, on the main thread.
 */
public interface FindMultiCallback {

    <T> void onFinish(List<T> t);
}
