/*
 * Shows a short toast built from either a text or a string resource. The two forms without a
 * Context hand ChangReaderApplication.getAppContext() to the matching form that takes a Context,
 * so callers need no activity at hand.
 */
package com.nordelor.changreader.utils;

import android.content.Context;
import android.widget.Toast;

import com.nordelor.changreader.application.ChangReaderApplication;

/**
 * Short toasts; the forms without a Context use the application context. Call on a thread with a
 * Looper.
 */
public class ToastUtils {

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void show(String message) {
        show(ChangReaderApplication.getAppContext(), message);
    }

    public static void show(int resId) {
        show(ChangReaderApplication.getAppContext(), resId);
    }
}
