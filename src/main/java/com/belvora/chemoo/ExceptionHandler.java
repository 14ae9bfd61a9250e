package com.belvora.chemoo;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 调试用崩溃处理 (installed outside the "online" environment): logs the stack trace, keeps it in
 * files/crash/crash-&lt;time&gt;.log and ends the process.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "ExceptionHandler";
    private final Context context;

    public ExceptionHandler(Context context) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter trace = new StringWriter();
        ex.printStackTrace(new PrintWriter(trace));
        String report = "Thread: " + thread.getName() + "\nDevice: " + Build.BRAND + " " + Build.MODEL
                + " (API " + Build.VERSION.SDK_INT + ")\n\n" + trace;
        Log.e(TAG, report);
        File dir = new File(context.getFilesDir(), "crash");
        if (dir.exists() || dir.mkdirs()) {
            FileWriter writer = null;
            try {
                writer = new FileWriter(new File(dir, "crash-" + System.currentTimeMillis() + ".log"));
                writer.write(report);
            } catch (IOException e) {
                Log.e(TAG, "crash log not written", e);
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
