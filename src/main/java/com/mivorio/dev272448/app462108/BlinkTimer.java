package com.mivorio.dev272448.app462108;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task every {@link #interval} milliseconds on the main thread while {@link #running}.
 * The owner starts it by posting {@link #runnable} on {@link #handler} and setting running, and
 * stops it by removing the runnable and clearing running.
 */
public final class BlinkTimer {
    /**
     * The handler is bound to the main looper, so the task always runs on the UI thread, whichever
     * thread posts it.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    final Runnable runnable;
    int interval = 500;
    boolean running;

    public BlinkTimer(final Runnable task) {
        this.runnable = new Runnable() {
            @Override
            public void run() {
                // running is checked after the task runs, so the task can stop the timer itself
                // and no further post follows.
                task.run();
                if (running) {
                    // The default interval of 500 ms runs the task twice a second.
                    handler.postDelayed(this, interval);
                }
            }
        };
    }
}
