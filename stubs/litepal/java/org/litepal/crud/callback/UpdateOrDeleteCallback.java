// Stand-in for LitePal (org.litepal), which no registry here serves; written from the app's calls.
package org.litepal.crud.callback;

/**
 * Receives the row count of an asynchronous update or delete, on the main thread.
 */
public interface UpdateOrDeleteCallback {

    void onFinish(int rowsAffected);
}
