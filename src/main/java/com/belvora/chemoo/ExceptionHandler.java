/*
 * Catches any exception that nothing else handled, writes one error-log entry with the thread
 * name, the device brand, model and API level and the full stack trace, then kills the app's own
 * process.
 */
package com.belvora.chemoo;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 调试用崩溃处理 (installed outside the "online" environment): logs the stack trace and ends the process.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "ExceptionHandler";

    public ExceptionHandler(Context context) {
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter trace = new StringWriter();
        // The trace is printed into a string first, so that it lands in the same log entry as the
        // thread and device lines.
        ex.printStackTrace(new PrintWriter(trace));
        Log.e(TAG, "Thread: " + thread.getName() + "\nDevice: " + Build.BRAND + " " + Build.MODEL
                + " (API " + Build.VERSION.SDK_INT + ")\n\n" + trace);
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
