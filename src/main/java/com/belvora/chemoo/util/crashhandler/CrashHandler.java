package com.belvora.chemoo.util.crashhandler;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

/**
 * 全局崩溃处理: logs the crash; in debug mode hands it on to the system handler, otherwise
 * (when asked to) starts restartActivity again after the given delay and ends the process.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";
    private static CrashHandler instance;

    private Application application;
    private Thread.UncaughtExceptionHandler defaultHandler;
    private boolean isDebug;
    private boolean isRestartApp;
    private long restartTime;
    private Class<?> restartActivity;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    /**
     * @param isDebug         true: after logging, the crash goes on to the system handler as usual
     * @param isRestartApp    restart restartActivity after the crash (ignored in debug mode)
     * @param restartTime     delay in ms before the restart
     * @param restartActivity the activity to start again, e.g. the splash screen
     */
    public void init(Application application, boolean isDebug, boolean isRestartApp, long restartTime,
                     Class<?> restartActivity) {
        this.application = application;
        this.isDebug = isDebug;
        this.isRestartApp = isRestartApp;
        this.restartTime = restartTime;
        this.restartActivity = restartActivity;
        // Keeps the earlier handler before replacing it, so debug mode can hand crashes on to it.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Logged first, in both debug and release mode.
        Log.e(TAG, "Uncaught exception in thread " + thread.getName(), ex);
        // In debug mode with no earlier handler, this falls through to the restart-and-kill path.
        if (isDebug && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
            // Returning here means no restart is scheduled and the process is not killed from this
            // method.
            return;
        }
        if (isRestartApp && restartActivity != null) {
            Intent intent = new Intent(application, restartActivity);
            // NEW_TASK is needed to start an activity from the application context. CLEAR_TASK
            // makes the restart open in a fresh task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // ONE_SHOT lets the alarm fire once. Newer Android versions require FLAG_IMMUTABLE or
            // FLAG_MUTABLE to be given explicitly.
            PendingIntent pi = PendingIntent.getActivity(application, 0, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager am = (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);
            // ELAPSED_REALTIME counts from boot, not wall-clock time, and does not wake the
            // device. A restartTime of 2000 fires about 2 s after the crash.
            am.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + restartTime, pi);
        }
        // In release mode the process always ends here. The alarm was handed to the system service
        // beforehand, so the restart is not lost with the process.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
