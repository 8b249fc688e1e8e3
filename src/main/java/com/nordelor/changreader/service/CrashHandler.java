/*
 * Installs itself as the process-wide uncaught exception handler and keeps the previous one as a
 * fallback, which only receives a null throwable. For any real throwable it shows a toast from a
 * new thread, waits three seconds, then kills the process and exits with status 1. getInstance
 * alone does nothing; init must run before the handler is active.
 */
package com.nordelor.changreader.service;

import android.content.Context;
import android.os.Looper;

import com.nordelor.changreader.utils.LogUtils;
import com.nordelor.changreader.utils.ToastUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler defaultHandler;
    private static CrashHandler instance; //CrashHandler实例
    private Context context; //程序的Context对象
    private Map<String, String> deviceInfo = new HashMap<String, String>();
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    /** 保证只有一个CrashHandler实例 */
    private CrashHandler() {
    }

    /** 获取CrashHandler实例 ,单例模式 */
    public static CrashHandler getInstance() {
        if (instance == null)
            instance = new CrashHandler();
        return instance;
    }

    /**
     * Stores the context used later for the toast. The handler that is the default at this moment
     * becomes the fallback, and this instance replaces it.
     */
    public void init(Context context) {
        this.context = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 当UncaughtException发生时会转入该重写的方法来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // A non-null throwable always takes the exit branch; the fallback is used only for null
        // with a fallback present.
        if (!hasError(ex) && defaultHandler != null) {
            //没有异常信息时交由系统默认处理器处理
            defaultHandler.uncaughtException(thread, ex);
        } else {
            new Thread() {
                @Override
                public void run() {
                    // A toast needs a Looper on the thread that shows it, so the new thread
                    // prepares one. loop() keeps that thread alive to deliver the toast until the
                    // process is killed.
                    Looper.prepare();
                    ToastUtils.show(context, "很抱歉，程序出现异常，即将退出");
                    Looper.loop();
                }
            }.start();
            //let app sleep for a while
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                LogUtils.error("CrashHandler.InterruptedException--->" + e.toString());
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    private boolean hasError(Throwable ex) {
        if (ex == null) {
            return false;
        } else {
            return true;
        }
    }
}
