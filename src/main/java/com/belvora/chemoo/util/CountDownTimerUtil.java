/*
 * Counts down on the main thread by posting one message at a time to a handler bound to the main
 * looper. start() fixes an end time on the elapsed-realtime clock and posts the first message.
 * Each handled message then either finishes, ticks and reschedules, or waits out the last partial
 * interval. cancel(), start() and the handler share the cancelled flag and the pending message
 * under the instance lock, so a cancel from another thread stops the next message from ticking.
 */
package com.belvora.chemoo.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

/**
 * 倒计时: like android.os.CountDownTimer, plus isCancelled(). Callbacks run on the main thread.
 */
public abstract class CountDownTimerUtil {

    /**
     * The only message kind used, so removing it by this value drops any pending tick.
     */
    private static final int MSG = 1;

    private final long mMillisInFuture;
    private final long mCountdownInterval;
    /**
     * End time on elapsedRealtime, which keeps counting in deep sleep and ignores wall-clock
     * changes; each remaining time is measured against it instead of being summed from ticks.
     */
    private long mStopTimeInFuture;
    private boolean mCancelled = false;

    public CountDownTimerUtil(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
    }

    public synchronized final void cancel() {
        mCancelled = true;
        mHandler.removeMessages(MSG);
    }

    public synchronized final boolean isCancelled() {
        return mCancelled;
    }

    public synchronized final CountDownTimerUtil start() {
        mCancelled = false;
        // Drops a message left from an earlier run, so a restart never runs two chains of
        // messages.
        mHandler.removeMessages(MSG);
        // A zero or negative length calls onFinish at once, on the calling thread, with no tick.
        if (mMillisInFuture <= 0) {
            onFinish();
            return this;
        }
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
        mHandler.sendMessage(mHandler.obtainMessage(MSG));
        return this;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            synchronized (CountDownTimerUtil.this) {
                if (mCancelled) {
                    return;
                }
                final long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();
                if (millisLeft <= 0) {
                    onFinish();
                } else if (millisLeft < mCountdownInterval) {
                    // less than one interval left: no tick, just wait for the end
                    sendMessageDelayed(obtainMessage(MSG), millisLeft);
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);
                    // the time spent in onTick is taken off the next delay
                    long delay = lastTickStart + mCountdownInterval - SystemClock.elapsedRealtime();
                    // If onTick outlasts an interval, whole intervals are skipped: with interval
                    // 1000 and onTick taking 2300 ms, delay goes -1300, -300, then 700.
                    while (delay < 0) {
                        delay += mCountdownInterval;
                    }
                    sendMessageDelayed(obtainMessage(MSG), delay);
                }
            }
        }
    };
}
