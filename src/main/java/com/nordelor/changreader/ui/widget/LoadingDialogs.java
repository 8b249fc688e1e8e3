/*
 * Creates, without showing it, a spinner ProgressDialog in the app's loading_dialog style; the
 * user cannot cancel it, so callers must dismiss it themselves.
 */
package com.nordelor.changreader.ui.widget;

import android.app.ProgressDialog;
import android.content.Context;

import com.nordelor.changreader.R;

public class LoadingDialogs {

    public LoadingDialogs() {

    }

    public static ProgressDialog createLoadingDialog(Context context) {
        ProgressDialog loadingDialog = new ProgressDialog(context, R.style.loading_dialog);
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setCancelable(false);
        return loadingDialog;
    }

}
