/*
 * Counts 50 ms ticks on a daemon Timer. start schedules a PollTask that bumps the shared
 * TickCounter every 50 ms with no initial delay, and stop cancels both the task and the timer.
 * getCount reads the running total, and getTimeout reads the ticks since the last start. The
 * counter is kept across stop and restart.
 */
package jp.selvedex.avsoft.android.a;

import java.util.Timer;

public final class PollScheduler {

    // タイマー
    Timer timer = null;

    //タイマーTaskカウンター
    private TickCounter counter = null;

    //タイマータスク
    PollTask pollTask = null;

    // Count at the last start(), the base of getTimeout()
    private int startCount = 0;

    public PollScheduler() {


        timer = null;
        pollTask = null;
        timer = new Timer(true);
        counter = new TickCounter();
    }

    public final void start() {
        startCount = counter.getCount();
        if (pollTask == null) {
          pollTask = new PollTask(counter);
        }

        if (timer == null) {
            timer = new Timer(true);
        }

        try {
            // A second start without stop reschedules the task that is already running, which
            // Timer rejects with IllegalStateException; that is swallowed here, so ticking goes on
            // while startCount is reset.
            timer.schedule(pollTask, 0, 50);
        } catch (Exception e) {

        }
    }

    public final void stop() {
        if (pollTask != null) {
            pollTask.cancel();
            // A cancelled Timer or TimerTask can't be scheduled again, so both fields are nulled
            // and start builds new ones.
            pollTask = null;
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public final int getCount() {

        return counter.getCount();
    }

    /**
     * Ticks since the last start().
     */
    public final int getTimeout() {
        // For example, started at count 40 and now at 100, this gives 60 ticks, about 3 seconds.
        return counter.getCount() - startCount;
    }
}
